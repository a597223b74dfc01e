/*
 * Runs one program's chat room screen. It loads pages of messages over HTTP with Volley and shows
 * them in a list through MessageAdapter. It sends text and stickers through ChatRoomApi on
 * AsyncTasks and relays them live through an AppWarp WarpClient. The message list, its adapter and
 * list view, the activity and the room ids are static, so the static entry points used by other
 * code (incoming messages, like and reply counts, deletes) reach whichever instance last claimed
 * them in onCreateView or onResume. Lifecycle calls set the order: onResume loads or refreshes
 * chats and connects, onConnectDone joins the room, onJoinRoomDone subscribes, and onPause leaves
 * and disconnects.
 */
package com.synoto.icouch.fragment;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.EmojisAdapter;
import com.synoto.icouch.adapter.MessageAdapter;
import com.synoto.icouch.adapter.StickerAdapter;
import com.synoto.icouch.api.BannerContentApi;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.BannerContent;
import com.synoto.icouch.bean.Message;
import com.synoto.icouch.bean.Sticker;
import com.synoto.icouch.interfaces.AppHomeActivities;
import com.synoto.icouch.interfaces.ChatActivities;
import com.synoto.icouch.model.EditTextEmoji;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.EmojiUtils;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.garnenex.app.CaptureImage;
import com.garnenex.app.ContentStoryPage;
import com.garnenex.app.ProfilePage;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;
import com.garnenex.app.WebViewActivity;
import com.garnenex.app.ZoomImageViewActivity;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ChatRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for list scrolling and long presses, view clicks, AppWarp connection,
 * room, notification and chat events, and the observable scroll view callbacks. Many of the
 * AppWarp callbacks below are left empty because only connect, join, disconnect and chat events
 * drive this screen.
 */
public class FragmentChatRoom extends Fragment implements
		AdapterView.OnItemLongClickListener, View.OnClickListener,
		AbsListView.OnScrollListener,
		ChatActivities, RoomRequestListener, NotifyListener,
		ConnectionRequestListener, ObservableScrollViewCallbacks,
		ChatRequestListener {

	/**
	 * Bundle keys shared by newInstance, onCreate and onSaveInstanceState, so a value written
	 * under a key in one place is read back under the same key in the others.
	 */
	private static final String BUNDLE_EXTRA_PROG_ID = "progId";
	private static final String BUNDLE_EXTRA_ORIG_SCHEDULE_ID = "origScheduleId";
	private static final String BUNDLE_EXTRA_SCHEDULE_ID = "scheduleId";
	private static final String BUNDLE_EXTRA_PROG_NAME = "progName";
	private static final String BUNDLE_EXTRA_ROOM_ID = "roomId";
	private static final String BUNDLE_EXTRA_IS_LIVE_CHAT_ROOM = "isLiveChatRoom";
	private static final String BUNDLE_EXTRA_SCHEDULE_ID_BACKUP = "scheduleIdBackup";
	private static final String TAG = "FragmentChatRoom::";
	private static final String TAG_ACTIVITY = "ActivityLifecycle";
	/**
	 * Mirrors the last value passed to setMenuVisibility. A finished chat load checks it to decide
	 * between storing the latest chat id (visible) and updating the tab badge count (hidden).
	 */
	private boolean isFragVisible = false;
	/**
	 * Set by onScrollStateChanged. onScroll only pages in older chats while this is true, so
	 * reaching the top rows by scrolling down does not start a load.
	 */
	private boolean mIsScrollingUp;
	private int mLastFirstVisibleItem;
	/**
	 * Choices for the long-press dialog, read from resources in onCreateView. onItemLongPress does
	 * nothing while this is null, and only index 0 has an action.
	 */
	private String[] arrChatLongPress = null;
	private String origScheduleId = "";

	/**
	 * Static, so the static relay helpers such as sendMsgToAppWarp can read the chat settings
	 * without an instance. It is assigned in onCreate and again in onCreateView.
	 */
	private static SharedPreferences sharedPref;

	/**
	 * Request codes for startActivityForResult. onActivityResult handles both gallery codes in one
	 * branch.
	 */
	private static final int SELECT_PICTURE_GALLERY_KITKAT = 1;
	private static final int SELECT_PICTURE_GALLERY_NORMAL = 2;
	private static final int CAMERA_REQUEST = 1888;

	/**
	 * Load modes for getChatsFromServer and getStickersFromServer. INITIAL shows the full-screen
	 * loader and replaces the list. MORE prepends an older page behind the small loader. REFRESH
	 * replaces the list from offset 0 with no loader and no loading flag.
	 */
	private static final int LOAD_TYPE_INITIAL = 0;
	private static final int LOAD_TYPE_MORE = 1;
	private static final int LOAD_TYPE_REFRESH = 2;

	/**
	 * Static, so the static update helpers can show or hide the no-data panel of the instance that
	 * last claimed these fields.
	 */
	private static TextView txtNoData = null;
	private static Button btnNoData = null;
	private String strNoData = "";
	private String strNoInternet = "";
	/**
	 * The instance that last claimed the static fields. onResume compares itself against this to
	 * know whether it must claim them back.
	 */
	private static FragmentChatRoom fragChat;
	private static RelativeLayout rlNoData = null;
	private FrameLayout loader = null, loaderMore = null;
	/**
	 * onScroll starts a MORE load once the first visible row is within 3 rows of the top. loading
	 * blocks a second MORE load while one runs, and isLoadMore turns false once a page comes back
	 * short or empty.
	 */
	private int visibleThreshold = 3;
	private boolean loading = false, isLoadMore = true;
	/**
	 * Passed unchanged to every MessageAdapter built in this class.
	 */
	private static int adapterType = 0;
	private Typeface typeface = null;
	private FrameLayout flSendBtn, flSmiley, flKeyboard, flCapture;
	private static Activity activity = null;
	private static ListView lvMessages = null;
	private static MessageAdapter adapterMessage = null;
	private RelativeLayout rlParent;
	private InputMethodManager inputMgr = null;
	private EditTextEmoji editMessage;
	/**
	 * Set in onStart when a message or like queued before sign-in is replayed. The next successful
	 * send or like result shows this text once as a toast and then clears both fields.
	 */
	private boolean isShowNotificationBar = false;
	private String strNotificationBar = "";
	public static ProgressBar loaderSend = null;

	/**
	 * The single list that backs adapterMessage for every instance. It is cleared in setupListView
	 * and before each INITIAL or REFRESH page is stored. Older pages are inserted at index 0, and
	 * live messages are appended at the end.
	 */
	private static ArrayList<Message> arrMessage = new ArrayList<Message>();

	private static LinearLayout llEmojiChats;
	private TabHost tabHostEmojiChats = null;

	/**
	 * Hold an action made before the user had a token: the unsent message, or the list position of
	 * the like (-1 means none). onStart replays at most one of them per call, the message first,
	 * once a token exists.
	 */
	private Message msgQueue = null;
	private int posLikeQueue = -1;

	private boolean isInitialLoad = true;
	private static String progName = "";
	private static String progId;
	private static String scheduleId;
	private String roomId = "";

	/**
	 * Pixel widths derived from the screen width in onCreateView. The meme and user widths are
	 * handed to each MessageAdapter, and the banner width feeds resizeBanner1.
	 */
	private int screenWidth;
	private int imgWidthMeme;
	private int imgWidthUser;
	private int imgWidthBanner1;
	/**
	 * Query suffix appended to every banner image url. With imgWidthBanner1 of 320 it reads
	 * "?width=320".
	 */
	private String resizeBanner1 = "";

	/**
	 * Page size for chat loads. refreshChats only refreshes while the list holds at most pageSize
	 * + 3 (33) messages, and a page shorter than this ends paging.
	 */
	private static int pageSize = 30;

	private RelativeLayout rlBanner1Top;
	private TextView txtBanner1Top;
	private NetworkImageViewFadeIn imgBanner1Top;
	private ImageView imgBanner1TopClose;
	private BannerContent bannerContent;

	private static FrameLayout flMoreChats = null;
	private static TextView txtMoreChats = null;
	private static FrameLayout flNewChats = null;
	private static TextView txtNewChats = null;

	/**
	 * Id of the newest message at the moment the new-chats bar appeared. Tapping the bar scrolls
	 * to the row just above it.
	 */
	private static String lastNewMsgId = "";
	private static int listType = 3;
	/**
	 * Runs the delayed AppWarp recover and reconnect attempts scheduled from onConnectDone.
	 */
	private Handler handler = new Handler();

	/**
	 * Name used to connect to AppWarp, read from preferences in onResume. onChatReceived ignores
	 * chats sent under this name, because the sender already added its own message locally.
	 */
	private String userNameAppWarp = "";
	private boolean isAppWarpEnabled = false;
	/**
	 * The WarpClient singleton. It is public and static so the static helpers and other code can
	 * send through it, and it stays null until initAppWarp or onCreateView fetches the instance.
	 */
	public static WarpClient theClient;
	/**
	 * Survives configuration changes through setRetainInstance. The first onResume does an INITIAL
	 * load, and later ones only call refreshChats.
	 */
	private boolean isChatsLoaded = false;

	private AppHomeActivities appHomeActivities;
	private String chatHashTag = "";
	/**
	 * Mentions typed into the current draft, keyed by the mentioned user's token, so mentioning
	 * the same user twice keeps a single entry. It is cleared after a successful send and whenever
	 * the view is rebuilt.
	 */
	private Map<String, String> mapMentionsTokens = new HashMap<String, String>();
	private boolean isLiveChatRoom = false;
	private String scheduleIdBackup = "";
	/**
	 * True between onResume and onPause. onDisconnectDone reconnects only while it is true, so the
	 * disconnect issued from onPause is not undone.
	 */
	private boolean hasActivityResumed = false;

	// ///// Stickers Variables
	private boolean loadingStickers;
	/**
	 * Sticker list shared with adapterStickers. MORE loads append to it, and other loads replace
	 * it only when the reply is not empty.
	 */
	private List<Sticker> arrStickers = new ArrayList<Sticker>();
	private LinearLayout llNoStickers;
	private GridView gvSmileys;
	private GridView gvStickers;
	/**
	 * Set by any non-MORE sticker reply, even an empty one, so updateTabBackground shows the empty
	 * view instead of fetching again. An error leaves it false, so the next visit to the tab
	 * retries.
	 */
	private boolean isStickersLoaded;
	private LinearLayout loaderStickers = null;
	private StickerAdapter adapterStickers;

    /**
     * Shared Volley ImageLoader from the application context. It is used here only for the top
     * banner image.
     */
    private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
    
    /**
     * Twice the action bar height, computed in onCreate. It is applied as top padding of the root
     * layout in onCreateView and again whenever the fragment becomes visible.
     */
    private int actionBarHeight=0;

	/**
	 * Packs every room parameter into the arguments bundle. onCreate reads them back, and onResume
	 * rereads progId, scheduleId and progName from it when it reclaims the static fields.
	 */
	public static FragmentChatRoom newInstance(String progId,
			String origScheduleId, String scheduleId, String progName,
			String roomId, boolean isLiveChatRoom, String scheduleIdBackup) {
		FragmentChatRoom fragmentChat = new FragmentChatRoom();

		Bundle args = new Bundle();
		args.putString(BUNDLE_EXTRA_PROG_ID, progId);
		args.putString(BUNDLE_EXTRA_ORIG_SCHEDULE_ID, origScheduleId);
		args.putString(BUNDLE_EXTRA_SCHEDULE_ID, scheduleId);
		args.putString(BUNDLE_EXTRA_PROG_NAME, progName);
		args.putString(BUNDLE_EXTRA_ROOM_ID, roomId);
		args.putBoolean(BUNDLE_EXTRA_IS_LIVE_CHAT_ROOM, isLiveChatRoom);
		args.putString(BUNDLE_EXTRA_SCHEDULE_ID_BACKUP, scheduleIdBackup);
		fragmentChat.setArguments(args);

		return fragmentChat;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails for a host that does not implement AppHomeActivities. The exception
			// is logged and appHomeActivities stays null, which the tab-count updates check before
			// use.
			appHomeActivities = (AppHomeActivities) getActivity();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate called");
		try {
			activity = getActivity();
			sharedPref = activity.getApplicationContext()
					.getSharedPreferences("GarneNexSharedPref",
							Context.MODE_PRIVATE);

			// Arguments are read first and saved state second, so a value saved by
			// onSaveInstanceState overrides the one passed to newInstance.
			Bundle args = getArguments();
			if (args != null) {
				progId = args.getString(BUNDLE_EXTRA_PROG_ID);
				origScheduleId = args
						.getString(BUNDLE_EXTRA_ORIG_SCHEDULE_ID);
				scheduleId = args.getString(BUNDLE_EXTRA_SCHEDULE_ID);
				progName = args.getString(BUNDLE_EXTRA_PROG_NAME);
				roomId = args.getString(BUNDLE_EXTRA_ROOM_ID);
				isLiveChatRoom = args
						.getBoolean(BUNDLE_EXTRA_IS_LIVE_CHAT_ROOM);
				scheduleIdBackup = args
						.getString(BUNDLE_EXTRA_SCHEDULE_ID_BACKUP);
			}
            // The doubled height becomes the top padding of rl_parent. A 56px action bar gives
            // 112px of padding.
            actionBarHeight=Util.getActionBarHeight((ActionBarActivity)getActivity());
            actionBarHeight=(2*actionBarHeight);
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey(BUNDLE_EXTRA_PROG_ID)) {
					progId = savedInstanceState
							.getString(BUNDLE_EXTRA_PROG_ID);
				}
				if (savedInstanceState
						.containsKey(BUNDLE_EXTRA_ORIG_SCHEDULE_ID)) {
					origScheduleId = savedInstanceState
							.getString(BUNDLE_EXTRA_ORIG_SCHEDULE_ID);
				}
				if (savedInstanceState.containsKey(BUNDLE_EXTRA_SCHEDULE_ID)) {
					scheduleId = savedInstanceState
							.getString(BUNDLE_EXTRA_SCHEDULE_ID);
				}
				if (savedInstanceState.containsKey(BUNDLE_EXTRA_PROG_NAME)) {
					progName = savedInstanceState
							.getString(BUNDLE_EXTRA_PROG_NAME);
				}
				if (savedInstanceState.containsKey(BUNDLE_EXTRA_ROOM_ID)) {
					roomId = savedInstanceState
							.getString(BUNDLE_EXTRA_ROOM_ID);
				}
				if (savedInstanceState
						.containsKey(BUNDLE_EXTRA_IS_LIVE_CHAT_ROOM)) {
					isLiveChatRoom = savedInstanceState
							.getBoolean(BUNDLE_EXTRA_IS_LIVE_CHAT_ROOM);
				}
				if (savedInstanceState
						.containsKey(BUNDLE_EXTRA_SCHEDULE_ID_BACKUP)) {
					scheduleIdBackup = savedInstanceState
							.getString(BUNDLE_EXTRA_SCHEDULE_ID_BACKUP);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = null;
		try {
			Log.e(TAG_ACTIVITY, "FragmentChatRoom onCreateView");
			Log.e(TAG_ACTIVITY, "isMoreChatsEnabled : " + isChatsLoaded);
			view = inflater.inflate(R.layout.fragment_chat_room, container,
					false);
			// Claims the static fields for this instance. Every static helper below works on the
			// views assigned in this method.
			fragChat = this;
			activity = getActivity();
			Log.e(TAG, "onCreateView called");
			
			// Init vars
			lastNewMsgId = "";
			mapMentionsTokens.clear();
			arrChatLongPress = getResources().getStringArray(
					R.array.arr_chat_long_press);

			inputMgr = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			sharedPref = activity.getApplicationContext()
					.getSharedPreferences("GarneNexSharedPref",
							Context.MODE_PRIVATE);
			typeface = CustomFont.get(activity.getApplicationContext());
			screenWidth = Util.getScreenWidth(activity);
			imgWidthBanner1 = Util.getElementWidth(screenWidth, 300);

			
			resizeBanner1 = "?width=" + imgWidthBanner1;

			// Initializes AppWarp with the keys stored in preferences. A result of 4 is logged as
			// already initialized, any other result as success, and the instance is fetched again
			// either way.
			try {
				if (initAppWarp() == 4) {
					Log.e(TAG, "AppWarp Already Initialized");
				} else {
					Log.e(TAG, "AppWarp Initialized successfully");
				}
				try {
					theClient = WarpClient.getInstance();
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}

			imgWidthMeme = Util.getElementWidth(screenWidth,
					Constants.IMAGE_WIDTH_MEME);
			imgWidthUser = Util.getElementWidth(screenWidth,
					Constants.IMAGE_WIDTH_CHAT_USER);
			// The root layout gets the doubled action bar height as top padding, so the content
			// starts below the bar area.
			rlParent=(RelativeLayout)view
					.findViewById(R.id.rl_parent);
			rlParent.setPadding(0, actionBarHeight, 0, 0);
			rlBanner1Top = (RelativeLayout) view
					.findViewById(R.id.rl_banner1_top);
			txtBanner1Top = (TextView) view
					.findViewById(R.id.txt_banner1_top);
			imgBanner1Top = (NetworkImageViewFadeIn) view
					.findViewById(R.id.img_banner1_top);
			imgBanner1TopClose = (ImageView) view
					.findViewById(R.id.img_banner1_top_close);
			// Hidden until a chat response carries banner content that setupContentBanners can
			// show.
			rlBanner1Top.setVisibility(View.GONE);

			loaderSend = (ProgressBar) view.findViewById(R.id.loader_send);
			loader = (FrameLayout) view.findViewById(R.id.loader_chats);
			loaderMore = (FrameLayout) view
					.findViewById(R.id.loader_chat_more);
			loaderStickers = (LinearLayout) view
					.findViewById(R.id.loader_stickers);
			strNoData = getResources().getString(R.string.no_chats);
			strNoInternet = getResources().getString(R.string.no_data_internet);
			rlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);
			txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
			txtNoData.setTypeface(typeface);
			txtNoData.setText(strNoData);
			btnNoData = (Button) view.findViewById(R.id.btn_no_data);
			btnNoData.setTypeface(typeface);
			btnNoData.setOnClickListener(this);

			// Starts hidden. Tapping it issues a REFRESH load through onClick, and onScroll
			// switches to REFRESH while it is showing.
			flMoreChats = (FrameLayout) view
					.findViewById(R.id.fl_more_chats);
			flMoreChats.setOnClickListener(this);
			flMoreChats.setVisibility(View.GONE);
			txtMoreChats = (TextView) view
					.findViewById(R.id.txt_more_chats);
			txtMoreChats.setTypeface(typeface);

			// Starts hidden. The update helpers show it when a message arrives while the user is
			// scrolled away from the end.
			flNewChats = (FrameLayout) view
					.findViewById(R.id.fl_new_chats);
			flNewChats.setOnClickListener(this);
			flNewChats.setVisibility(View.GONE);

			txtNewChats = (TextView) view
					.findViewById(R.id.txt_new_chats);
			txtNewChats.setTypeface(typeface);

			flSendBtn = (FrameLayout) view.findViewById(R.id.fl_send_btn);
			flSendBtn.setOnClickListener(this);

			editMessage = (EditTextEmoji) view.findViewById(R.id.edit_message);
			editMessage.setTypeface(typeface);

			editMessage.setHintTextColor(getResources().getColor(
					R.color.txt_hint_color));

			// The handler registers itself as a text watcher in its constructor, so the instance
			// does not need to be kept in a field.
			new EmoticonHandler(editMessage);
			editMessage.setOnClickListener(this);

			flSmiley = (FrameLayout) view.findViewById(R.id.fl_smiley);
			flSmiley.setOnClickListener(this);

			flKeyboard = (FrameLayout) view.findViewById(R.id.fl_keyboard);
			flKeyboard.setOnClickListener(this);

			flCapture = (FrameLayout) view.findViewById(R.id.fl_capture);
			flCapture.setOnClickListener(this);

			llEmojiChats = (LinearLayout) view
					.findViewById(R.id.ll_emoji_chat);

			gvSmileys = (GridView) view.findViewById(R.id.gridview_smileys);
			gvStickers = (GridView) view.findViewById(R.id.gridview_stickers);
			llNoStickers = (LinearLayout) view
					.findViewById(R.id.ll_no_sticekrs);
			TextView txtNoStickers = (TextView) view.findViewById(R.id.txt_no_stickers);
			txtNoStickers.setTypeface(typeface);
			Button btnNoStickers = (Button) view.findViewById(R.id.btn_no_stickers);
			btnNoStickers.setTypeface(typeface);
			btnNoStickers.setOnClickListener(this);
			
			tabHostEmojiChats = (TabHost) view
					.findViewById(R.id.th_emoji_chat);

			// Needs tabHostEmojiChats, both grid views, llNoStickers and loaderStickers, so it
			// must run after all of them are looked up above.
			setupEmojisSection();

			lvMessages = (ListView) view.findViewById(R.id.lv_chat);
			// Attaches a fresh adapter over the cleared shared list. Chats are filled in later by
			// the loads started from onResume.
			setupListView();
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG_ACTIVITY, "FragmentChatRoom onActivityCreated");
		try {
			// Keeps this fragment instance across configuration changes. Fields such as
			// isChatsLoaded, msgQueue and the sticker list therefore survive while the view is
			// rebuilt.
			setRetainInstance(true);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the same keys that onCreate reads back. These values win over the arguments when
		// the fragment is recreated.
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstance called");
		try {
			outState.putString(BUNDLE_EXTRA_PROG_ID, progId);
			outState.putString(BUNDLE_EXTRA_ORIG_SCHEDULE_ID,
					origScheduleId);
			outState.putString(BUNDLE_EXTRA_SCHEDULE_ID, scheduleId);
			outState.putString(BUNDLE_EXTRA_PROG_NAME, progName);
			outState.putString(BUNDLE_EXTRA_ROOM_ID, roomId);
			outState.putBoolean(BUNDLE_EXTRA_IS_LIVE_CHAT_ROOM,
					isLiveChatRoom);
			outState.putString(BUNDLE_EXTRA_SCHEDULE_ID_BACKUP,
					scheduleIdBackup);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns false when the panel has not been inflated yet, as well as when it is hidden.
	 */
	public boolean isEmojiSectionVisible() {
		boolean isVisible = false;
		try {
			if (llEmojiChats != null
					&& llEmojiChats.getVisibility() == View.VISIBLE) {
				isVisible = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
		return isVisible;
	}

	/**
	 * Swaps the smiley and keyboard buttons along with the panel, so exactly one of them is
	 * offered at a time. Nothing changes while llEmojiChats is null.
	 */
	public void setEmojiSectionVisibility(boolean visibility) {
		try {
			if (visibility) {
				if (llEmojiChats != null) {
					llEmojiChats.setVisibility(View.VISIBLE);
					flSmiley.setVisibility(View.GONE);
					flKeyboard.setVisibility(View.VISIBLE);
				}
			} else {
				if (llEmojiChats != null) {
					llEmojiChats.setVisibility(View.GONE);
					flSmiley.setVisibility(View.VISIBLE);
					flKeyboard.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}

	}

	/**
	 * Builds a tab whose content is an existing child view of the TabHost and whose indicator is
	 * inflated from tab_indicator_emoji. An empty name hides the title, so only the icon shows.
	 */
	private TabHost.TabSpec createEmojiTab(String tag, String name,
			int drawableId, int containerId) {
		TabHost.TabSpec tabSpec = tabHostEmojiChats.newTabSpec(tag);
		tabSpec.setContent(containerId);

		// setting Title and Icon for the Tab
		View v = activity.getLayoutInflater().inflate(
				R.layout.tab_indicator_emoji, null);
		ImageView imageIndicator = (ImageView) v.findViewById(R.id.imgImage);
		imageIndicator.setImageResource(drawableId);
		TextView txt = (TextView) v.findViewById(R.id.title);
		if (!Util.isEmptyString(name)) {
			txt.setText(name);
			txt.setTypeface(typeface);
			txt.setVisibility(View.VISIBLE);
		} else {
			txt.setVisibility(View.GONE);
		}
		tabSpec.setIndicator(v);

		return tabSpec;
	}

	/**
	 * Acts only when the stickers tab is current and no sticker load is running. It shows the grid
	 * when stickers exist, shows the empty view after a load that found none, and otherwise starts
	 * the first INITIAL fetch.
	 */
	private void updateTabBackground() {
		try {
			if ("tabStickers".equals(tabHostEmojiChats.getCurrentTabTag())) {
				if (!loadingStickers) {
					if (arrStickers != null && arrStickers.size() > 0) {
						llNoStickers.setVisibility(View.GONE);
						loaderStickers.setVisibility(View.GONE);
						gvStickers.setVisibility(View.VISIBLE);
					} else {
						if (isStickersLoaded) {
							loaderStickers.setVisibility(View.GONE);
							gvStickers.setVisibility(View.GONE);
							llNoStickers.setVisibility(View.VISIBLE);
						} else {
							getStickersFromServer(LOAD_TYPE_INITIAL);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void setupEmojisSection() {
		try {
			// setup the TabHost
			tabHostEmojiChats.setup();

			TabHost.TabSpec spec = createEmojiTab("tabSmileys", getResources()
					.getString(R.string.tab_emoji_smileys),
					R.drawable.indicator_smileys, R.id.ll_smileys);
			// The first tab added becomes the current one. The updateTabBackground call below
			// therefore finds the smileys tab and does nothing, so stickers are fetched only on
			// the first switch to their tab.
			tabHostEmojiChats.addTab(spec);

			loaderStickers.setVisibility(View.VISIBLE);
			tabHostEmojiChats.getTabWidget().setVisibility(View.VISIBLE);

			// The listener is set before the stickers tab is added, so every later tab switch
			// re-evaluates the sticker views.
			tabHostEmojiChats
					.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
						public void onTabChanged(String tabId) {
							updateTabBackground();
						}

					});

			spec = createEmojiTab("tabStickers", getResources().getString(
					R.string.tab_emoji_stickers),
					R.drawable.indicator_stickers, R.id.ll_stickers);
			tabHostEmojiChats.addTab(spec);

			updateTabBackground();

			// The adapter wraps arrStickers itself, so clearing or adding to that list and then
			// calling notifyDataSetChanged refreshes the grid.
			adapterStickers = new StickerAdapter(activity, arrStickers);
			gvStickers.setAdapter(adapterStickers);
			gvStickers
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Sending a sticker needs a connection. The message carries the
							// sticker's text, its image and type 105, and the panel closes before
							// sendSticker checks block state and sign-in.
							if (InternetConnectivity
									.isInternetConnected(activity)) {
								Message msg = new Message();
								msg.setMessage(arrStickers.get(position)
										.getText());
								msg.setMediaPath(arrStickers.get(position)
										.getImage());
								msg.setType(105);

								setEmojiSectionVisibility(false);
								// Informing server of sticker sending
								sendSticker(msg);
							} else {
								Util.showToastNoInternet(activity);
							}
						}
					});

			EmojisAdapter adapterEmoji = new EmojisAdapter(activity,
					EmojiUtils.FACES, "s");
			gvSmileys.setAdapter(adapterEmoji);
			gvSmileys
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The code is appended at the end of the text whatever the cursor
							// position, and the cursor is then moved after it. An out-of-range
							// position appends an empty sequence.
							CharSequence emojiCode = "";
							try {
								emojiCode = EmojiUtils.FACES[position];
							} catch (Exception e) {
								Log.e(TAG, e);
							}
							Log.e(TAG, "EmojiCode: " + emojiCode);
							String value = editMessage.getText().toString()
									+ emojiCode;
							Log.e(TAG, "EmojiCode: " + value);
							editMessage.setText(value);
							editMessage.setSelection(value.length());
						}
					});

			// The panel starts hidden, with the smiley button offered.
			setEmojiSectionVisibility(false);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Clears the shared message list before building the adapter, so each new chat room view
	 * starts empty until getChatsFromServer fills it.
	 */
	private void setupListView() {
		try {
			lvMessages.setOnScrollListener(this);
			lvMessages.setOnItemLongClickListener(this);

			arrMessage.clear();
			try {
				adapterMessage = new MessageAdapter(activity, this, arrMessage,
						adapterType, imgWidthMeme, imgWidthUser, progName,
						progId);
				lvMessages.setAdapter(adapterMessage);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Relays a message that is already serialized to the AppWarp room, but only when it belongs to
	 * the program whose room is open. While the client is neither connected nor connecting it only
	 * logs, and the message is not queued for later.
	 */
	public static void sendMsgToAppWarp(String strMsg, String programId) {
		if (activity != null && !activity.isFinishing()) {
			try {
				if (!Util.isEmptyString(strMsg)
						&& FragmentChatRoom.progId.equals(programId)) {
					if (isAppWarpConnected()) {
						// The live relay happens only when the stored chat setting is 2, which is
						// also the value used when the key is missing.
						int chatSettingsType = sharedPref.getInt(
								"chatSettignsType", 2);
						if (chatSettingsType == 2) {
							theClient.sendChat(strMsg);
						}
					} else {
						if (!isAppWarpConnecting()) {
							Log.e(TAG,
									"onSend Chat: not connected to AppWarp Server.");
						}
					}
				} else {
					Log.e(TAG,
							"sendMsgToAppWarp: strMsg is empty or progId mismatch");
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} catch (Error e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * With 30 messages loaded the refresh runs. After paging to 60 it is skipped, so a long
	 * scrolled history is not replaced by the first page.
	 */
	private void refreshChats() {
		if (arrMessage != null && arrMessage.size() <= (pageSize + 3)) {
			getChatsFromServer(LOAD_TYPE_REFRESH);
		}
	}

	/**
	 * Marks the user as inside the room, replays an action made before sign-in, and hides the
	 * keyboard.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			Log.e(TAG_ACTIVITY, "FragmentChatRoom onStart");
			// Adding Flurry Page Tracking
			FlurryAgent.logEvent("ChatRoom Page");

			Log.e(TAG_ACTIVITY, "isMoreChatsEnabled : " + isChatsLoaded);
			// Stores in preferences that the user is inside a live or a regular chat room. onStop
			// clears the same flag.
			if (isLiveChatRoom) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("checkInLiveChatRoom", true);
				editor.commit();

			} else {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("checkInChatRoom", true);
				editor.commit();
			}

			// Runs only once a token exists, as after returning from RegisterHome. A queued
			// message wins over a queued like, and the like then waits for a later onStart.
			if (!Util.isEmptyString(Util
					.getUserTokenNew(activity.getApplicationContext()))) {
				if (msgQueue != null) {
					isShowNotificationBar = true;
					strNotificationBar = getResources().getString(
							R.string.txt_chat_submit_alert);

					new AddMessage().execute(msgQueue);
					// Cleared right after execute, so a later onStart does not send the message
					// twice.
					msgQueue = null;
				} else if (posLikeQueue != -1) {
					isShowNotificationBar = true;
					strNotificationBar = getResources().getString(
							R.string.txt_chat_like_alert);

					setLike(posLikeQueue);
					posLikeQueue = -1;
				}
			}

			if (adapterMessage != null) {
				adapterMessage.notifyDataSetChanged();
			}

			// The soft keyboard is hidden whenever the screen starts again.
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				View view = activity.getCurrentFocus();
				if (view != null) {
					inputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
			} else {
				Log.e(TAG, "InputMethodManager is null");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Clears the room flag that onStart set, choosing the live or regular key by the same rule.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			Log.e(TAG_ACTIVITY, "FragmentChatRoom onStop");
			Log.e(TAG_ACTIVITY, "isMoreChatsEnabled : " + isChatsLoaded);
			if (isLiveChatRoom) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("checkInLiveChatRoom",
						false);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("checkInChatRoom", false);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Reclaims the static fields if needed, loads or refreshes chats, and starts the AppWarp
	 * connection.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG_ACTIVITY, "FragmentChatRoom onResume");
		try {
			// Set before any connection work, so an onDisconnectDone arriving after this point
			// reconnects.
			hasActivityResumed = true;

			Log.e(TAG_ACTIVITY, "isMoreChatsEnabled : " + isChatsLoaded);
			
			if (fragChat != this && getView() != null) {
				// Another chat room (the app's or a program's) took the shared room fields
				// meanwhile: take them back for this room and its views
				fragChat = this;
				activity = getActivity();
				progId = getArguments().getString(BUNDLE_EXTRA_PROG_ID);
				scheduleId = getArguments().getString(BUNDLE_EXTRA_SCHEDULE_ID);
				progName = getArguments().getString(BUNDLE_EXTRA_PROG_NAME);
				View view = getView();
				loaderSend = (ProgressBar) view.findViewById(R.id.loader_send);
				rlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);
				flMoreChats = (FrameLayout) view.findViewById(R.id.fl_more_chats);
				txtMoreChats = (TextView) view.findViewById(R.id.txt_more_chats);
				flNewChats = (FrameLayout) view.findViewById(R.id.fl_new_chats);
				txtNewChats = (TextView) view.findViewById(R.id.txt_new_chats);
				llEmojiChats = (LinearLayout) view.findViewById(R.id.ll_emoji_chat);
				lvMessages = (ListView) view.findViewById(R.id.lv_chat);
				setupListView();
			}
			// A non-empty backup schedule id replaces scheduleId on every resume, including right
			// after the reclaim above read it from the arguments.
			if(!Util.isEmptyString(scheduleIdBackup)){
				scheduleId = scheduleIdBackup;
			}
			// The first resume does an INITIAL load. After the view is rebuilt, setupListView has
			// emptied the list, so a later resume finds 0 messages and refreshChats reloads the
			// first page.
			if (isChatsLoaded) {
				Log.e(TAG_ACTIVITY, "FragmentChatRoom refresh chat called");
				try {
					refreshChats();
				} catch (Exception e) {
					Log.e(TAG, e);
				}

			} else {
				isChatsLoaded = true;
				getChatsFromServer(LOAD_TYPE_INITIAL);
				Log.e(TAG_ACTIVITY, "FragmentChatRoom load chat called");
			}

			// Listeners are added on every resume and removed in onPause, so this instance
			// receives AppWarp events only while resumed. A connect request goes out only when a
			// user name exists and the client reports disconnected, and the handshake continues in
			// onConnectDone.
			if (theClient != null) {
				userNameAppWarp = Util.getAppWarpUsername(sharedPref);
				if (!Util.isEmptyString(userNameAppWarp)) {
					theClient.addConnectionRequestListener(this);
					theClient.addRoomRequestListener(this);
					theClient.addNotificationListener(this);
					theClient.addChatRequestListener(this);
					
					// Connection state 2: disconnected
					if(theClient.getConnectionState()==2){
						theClient.connectWithUserName(userNameAppWarp);
						Log.e(TAG, "connection request sent with username: " + userNameAppWarp);
					}else {
						Log.e(TAG, "startAppWarp: Already connected");
					}
					
				} else {
					Log.e(TAG, "userNameAppWarp is empty");
				}
			}

			// Only a visible live room marks the user as checked in. setMenuVisibility sets the
			// same flag when visibility changes.
			if (isFragVisible && isLiveChatRoom) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("checkInLiveChatRoom", true);
				editor.commit();
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Detaches from AppWarp and leaves the room, clears the live check-in flag, and hides the
	 * keyboard.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.e(TAG_ACTIVITY, "FragmentChatRoom onPause");
		// Cleared before handleLeaveRoom disconnects, so onDisconnectDone does not reconnect after
		// the pause.
		this.hasActivityResumed = false;
		Log.e(TAG_ACTIVITY, "isMoreChatsEnabled : " + isChatsLoaded);
		try {
			// Listeners are removed first, then handleLeaveRoom unsubscribes, leaves and
			// disconnects in that order.
			if (theClient != null) {
				theClient.removeConnectionRequestListener(this);
				theClient.removeRoomRequestListener(this);
				theClient.removeNotificationListener(this);
				theClient.removeChatRequestListener(this);
				handleLeaveRoom();
			}

			if (isFragVisible && isLiveChatRoom) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("checkInLiveChatRoom",
						false);
				editor.commit();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}

		try {
			InputMethodManager inputMgr = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMgr != null) {
				View view = activity.getCurrentFocus();
				if (view != null) {
					inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Cancels every request queued with the rTagChatsLoad tag: chat pages, stickers and user
	 * activity details. Banner tracking requests carry no tag and are not cancelled.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy called");
		try {
			// Canceling the pending requests for this tag.
			AppContext.getInstance().cancelPendingRequests(
					"rTagChatsLoad");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Tracks visibility as reported by the host. It updates the live check-in flag, the stored
	 * latest chat id and the tab badge, and refreshes the list when shown.
	 */
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		try {
			if (visible) {
				isFragVisible = true;
				Log.e(TAG, "setMenuVisibility: visible");
				// Adding Flurry Tab Tracking
				FlurryAgent.logEvent("Tab ChatRoom");
				
				if(rlParent!=null)
					rlParent.setPadding(0, actionBarHeight, 0,0);

				if (isLiveChatRoom) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("checkInLiveChatRoom",
							true);
					editor.commit();
				}
                
				// A non-empty list is refreshed, within refreshChats' 33-message limit. An empty
				// list is left for the load started in onResume.
				if (arrMessage == null || arrMessage.size() >= 1) {
					Log.e(TAG_ACTIVITY, "FragmentChatRoom refresh chat called");
					try {
						refreshChats();
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}

				// Stores the id of the newest message, the last one in the list, as seen. A later
				// load while hidden counts the messages after it for the tab badge.
				if (sharedPref != null) {
					if (arrMessage != null && arrMessage.size() > 0) {
						sharedPref
								.edit()
								.putString(
										"latestChatId",
										arrMessage.get(arrMessage.size() - 1)
												.getId()).commit();
						Log.e(TAG, "setMenuVisibility:visible latest chat id set to : "
								+ arrMessage.get(0).getId());
					} else {
						Log.e(TAG, "setMenuVisibility:visible arrMessage is emptry or null");
					}
				}

				// Clears the badge count for this tab now that the chats are on screen.
				if (appHomeActivities != null) {
					appHomeActivities.setTabNewCount(2, 0, 10);
				}
								try {
                    if ( adapterMessage != null)
                        adapterMessage.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, e);
                }
			} else {
				// On hiding, the latest chat id is stored the same way and the keyboard is closed.
				isFragVisible = false;
				Log.e(TAG, "setMenuVisibility: hidden");
				if (isLiveChatRoom) {
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("checkInLiveChatRoom",
							false);
					editor.commit();
				}

				if (sharedPref != null) {
					if (arrMessage != null && arrMessage.size() > 0) {
						sharedPref
								.edit()
								.putString(
										"latestChatId",
										arrMessage.get(arrMessage.size() - 1)
												.getId()).commit();
						Log.e(TAG, "setMenuVisibility:hidden latest chat id set to : "
								+ arrMessage.get(0).getId());
					} else {
						Log.e(TAG, "setMenuVisibility:hidden arrMessage is emptry or null");
					}
				}
				
				try {
					if (activity != null) {
						InputMethodManager inputMgr = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (inputMgr != null) {
							View view = activity.getCurrentFocus();
							if (view != null) {
								inputMgr.hideSoftInputFromWindow(
										view.getWindowToken(), 0);
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}

			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Unsubscribes, leaves and disconnects in that order for the current roomId. Its only caller
	 * is onPause.
	 */
	private void handleLeaveRoom() {
		try {
			if (theClient != null) {
				theClient.unsubscribeRoom(roomId);
				theClient.leaveRoom(roomId);
				theClient.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * MORE loads leave the sticker views alone. Other loads hide the grid and the empty view, show
	 * the loader, and set loadingStickers so updateTabBackground does not start a second fetch.
	 */
	private void onPreExecuteGetStickers(int loadType) {
		if (loadType != LOAD_TYPE_MORE) {
			try {
				loadingStickers = true;
				if (gvStickers != null) {
					gvStickers.setVisibility(View.GONE);
				}
				if (llNoStickers != null) {
					llNoStickers.setVisibility(View.GONE);
				}
				if (loaderStickers != null) {
					loaderStickers.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * Clears loadingStickers and hides the loader, except for MORE loads, which never set them.
	 */
	private void onPostExecuteGetStickers(int loadType) {
		if (loadType != LOAD_TYPE_MORE) {
			try {
				loadingStickers = false;
				if (loaderStickers != null) {
					loaderStickers.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * Fetches the sticker catalogue with a tagged Volley GET. onPostExecuteGetStickers runs in the
	 * finally block on success and at the end of the error path, so the loading state is cleared
	 * in both cases.
	 */
	private void getStickersFromServer(final int loadType) {
		try {
			onPreExecuteGetStickers(loadType);

			String url = "";
			int offset = 0;
			if (loadType == LOAD_TYPE_MORE) {
				if (arrStickers != null) {
					offset = arrStickers.size();
				}
			}

			String userToken = Util.getUserTokenNew(getActivity());
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(getActivity());
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}

			url = "http://chatapi.example/v1/api/chats/getSticker/29";
			Uri.Builder builder = Uri.parse(url).buildUpon();

			Log.e(TAG, "Get Stickers Url: " + builder.toString());
			// The request sends the stored access token as a header and is queued under
			// rTagChatsLoad, so onDestroy can cancel it.
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Get Stickers Response: "
										+ jsonRes.toString());
								// Each element of "data" becomes a Sticker built from Id, the
								// display-formatted Message and Image. Null elements are skipped.
								List<Sticker> arrStickersLocal = new ArrayList<Sticker>();
								JSONArray arrJsonSticker = jsonRes
										.getJSONArray("data");
								if (arrJsonSticker != null
										&& arrJsonSticker.length() > 0) {
									for (int i = 0; i < arrJsonSticker.length(); i++) {
										JSONObject jsonSticker = arrJsonSticker
												.getJSONObject(i);
										if (jsonSticker != null) {
											Sticker sticker = new Sticker(
													Util.getJsonString(
															jsonSticker, "Id"),
													Util.getDisplayString(Util
															.getJsonString(
																	jsonSticker,
																	"Message")),
													Util.getJsonString(
															jsonSticker, "Image"));
											arrStickersLocal.add(sticker);
										}
									}
								}

								// MORE appends the new stickers. Any other mode replaces the list,
								// but only when the reply holds at least one sticker.
								if (loadType == LOAD_TYPE_MORE) {

									if (arrStickersLocal != null
											&& arrStickersLocal.size() > 0) {
										arrStickers.addAll(arrStickersLocal);
										adapterStickers.notifyDataSetChanged();
									}
								} else {
									// Set even for an empty reply, so the tab then shows the empty
									// view instead of fetching again.
									isStickersLoaded = true;
									if (arrStickersLocal != null
											&& arrStickersLocal.size() > 0) {
										arrStickers.clear();
										arrStickers.addAll(arrStickersLocal);
										adapterStickers.notifyDataSetChanged();

										gvStickers.setVisibility(View.VISIBLE);
										llNoStickers.setVisibility(View.GONE);
									} else {
										gvStickers.setVisibility(View.GONE);
										llNoStickers.setVisibility(View.VISIBLE);
									}
								}

							} catch (Exception e) {
								Log.e(TAG, e);
							} finally {
								onPostExecuteGetStickers(loadType);
							}
						}
					}, new Response.ErrorListener() {

						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Get Stickers Response Error: "
									+ error.getMessage());
							// Only an INITIAL failure switches to the empty view. isStickersLoaded
							// stays false, so the next tab switch retries.
							if (loadType == LOAD_TYPE_INITIAL) {
								gvStickers.setVisibility(View.GONE);
								llNoStickers.setVisibility(View.VISIBLE);
							}
							onPostExecuteGetStickers(loadType);
						}
					}) {
				// Sends the stored access token, or an empty string when none is stored.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token",
							sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};

			// Setting tag name for cancel adding
			AppContext.getInstance().addToRequestQueue(jsonObjRequest,
					"rTagChatsLoad");

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Checks the connection, then block state, then sign-in. An unregistered user is sent to
	 * RegisterHome, and the sticker is not queued the way a text message is.
	 */
	private void sendSticker(Message msg) {
		try {
			if (InternetConnectivity.isInternetConnected(activity)) {
				if (Util.isUserBlock(activity)) {
					Util.showUserBlockMessage(activity, "", "", true);
				} else if (!Util
						.isEmptyString(Util.getUserTokenNew(activity
								.getApplicationContext()))) {
					new AddSticker().execute(msg);
				} else {
					Intent intent = new Intent(activity, RegisterHome.class);
					startActivity(intent);
					inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(), 0);
				}
			} else {
				Util.showToastNoInternet(activity);
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Trims the draft, and a blank draft does nothing. Without a token the message is kept in
	 * msgQueue, and onStart sends it after the user registers.
	 */
	private void sendMessage() {
		try {
			String strMsg = editMessage.getText().toString().trim();
			editMessage.append("");

			if (!Util.isEmptyString(strMsg)) {
				Message msg = new Message(strMsg);
				if (!Util.isEmptyString(Util
						.getUserTokenNew(activity.getApplicationContext()))) {
					new AddMessage().execute(msg);
				} else {
					this.msgQueue = msg;
					Intent intent = new Intent(activity, RegisterHome.class);
					startActivity(intent);
					inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(), 0);
				}

				// Adding hashtag messages, if present
				Util.appendHashTag(activity, editMessage, chatHashTag);
			} else {
				Log.i(TAG, "Empty Message");
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Worked example: with 5 messages and prevMsgId found at index 2, the count is 5 - 1 - 2 = 2.
	 * A match at the last index gives 0. A negative prevMsgId is treated like 0.
	 */
	private int calculateNewChatCount(ArrayList<Message> arrMessages,
			long prevMsgId) {
		/**
		 * If prevMsgId is 0, all the chats are counted as new. Otherwise the
		 * position of prevMsgId is searched and the count is the number of
		 * messages after it.
		 */
		int count = 0;
		try {
			if (arrMessages != null) {
				if (prevMsgId > 0) {
					int pos = 0;
					for (Message msg : arrMessages) {
						if (prevMsgId == Util.parseLong(msg.getId())) {
							break;
						}
						pos++;
					}
					// Not found: more than the loaded page arrived, all of it is new
					count = (pos == arrMessages.size()) ? pos : arrMessages.size() - 1 - pos;
				} else {
					count = arrMessages.size();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		Log.e(TAG, "new chat count: " + count);
		return count;
	}

	/**
	 * Static entry point for messages created elsewhere. It tags the message with programId, adds
	 * it to the list if that program's room is open, and relays it as JSON to the AppWarp room. A
	 * null message or empty programId does neither.
	 */
	public static void updateChatFromOut(Message msg, String programId) {
		try {
			if (msg != null && !Util.isEmptyString(programId)) {
				msg.setProgId(programId);
				updateChatFromOutByProgIds(msg, programId);

				String strMsg = Util.getJsonFromMessage(msg, false);
				sendMsgToAppWarp(strMsg, programId);
			} else {
				Log.e(TAG,
						"updateChatFromOutside: Prog id is null or empty");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Appends only when programId matches the open room's progId, ignoring case, and
	 * Util.getPositionByMsg finds no copy. Unlike the push and AppWarp paths, it never scrolls or
	 * shows the new-chats bar, and it does nothing once the activity is finishing.
	 */
	private static void updateChatFromOutByProgIds(final Message msg,
			final String programId) {
		try {
			if (activity != null && !activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (msg != null && lvMessages != null) {
							if (FragmentChatRoom.progId
									.equalsIgnoreCase(programId)) {
								// Duplicates are detected by Util.getPositionByMsg, so a message
								// already added locally is not added a second time.
								if (Util.getPositionByMsg(arrMessage, msg) == -1) {
									arrMessage.add(msg);
									adapterMessage.notifyDataSetChanged();
									lvMessages.setVisibility(View.VISIBLE);
									rlNoData.setVisibility(View.GONE);
								} else {
									Log.e(TAG,
											"Duplicate message discarded");
								}
							} else {
								Log.e(TAG,
										"Feed discarded, as it is for other chat room");
							}
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Matches messages by scheduleId rather than progId. When the last visible row is within 4 of
	 * the end, the list scrolls to the new message; otherwise the new-chats bar appears.
	 */
	public static void updateChatFromPushNotification(final Message msg) {
		try {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (msg != null && lvMessages != null) {
							if (scheduleId
									.equalsIgnoreCase(msg.getScheduleId())) {
								if (Util.getPositionByMsg(arrMessage, msg) == -1) {
									arrMessage.add(msg);
									adapterMessage.notifyDataSetChanged();
									lvMessages.setVisibility(View.VISIBLE);
									rlNoData.setVisibility(View.GONE);

									// With 40 rows, a last visible row of 36 or more counts as
									// near the end and the list follows. A last visible row of 20
									// shows the bar instead.
									if (lvMessages.getLastVisiblePosition() >= ((lvMessages
											.getAdapter().getCount()) - 4)) {
										lvMessages
												.smoothScrollToPosition(arrMessage
														.size() - 1);
									} else {
										// If the bar is already showing, its target stays at the
										// first unseen message rather than moving to the newest.
										if (flNewChats.getVisibility() == View.GONE) {
											flNewChats
													.setVisibility(View.VISIBLE);
											if (arrMessage != null
													&& arrMessage.size() > 0) {
												lastNewMsgId = FragmentChatRoom.arrMessage
														.get(FragmentChatRoom.arrMessage
																.size() - 1)
														.getId();
											} else {
												lastNewMsgId = "";
											}

										}
									}

								} else {
									Log.e(TAG,
											"Duplicate message discarded");
								}
							} else {
								Log.e(TAG,
										"Feed discarded, as it is for other chat room");
							}
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Uses the same placement rules as updateChatFromPushNotification, for messages arriving from
	 * other AppWarp users. It is an instance method because onChatReceived calls it directly.
	 */
	private void updateChatFromAppWarp(final Message msg) {
		try {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (msg != null && lvMessages != null) {
							if (scheduleId.equalsIgnoreCase(msg.getScheduleId())) {
								if (Util.getPositionByMsg(arrMessage, msg) == -1) {
									arrMessage.add(msg);
									adapterMessage.notifyDataSetChanged();
									lvMessages.setVisibility(View.VISIBLE);
									rlNoData.setVisibility(View.GONE);

									if (lvMessages.getLastVisiblePosition() >= ((lvMessages
											.getAdapter().getCount()) - 4)) {
										lvMessages
												.smoothScrollToPosition(arrMessage
														.size() - 1);
									} else {
										if (flNewChats.getVisibility() == View.GONE) {
											flNewChats
													.setVisibility(View.VISIBLE);
											if (arrMessage != null
													&& arrMessage.size() > 0) {
												lastNewMsgId = FragmentChatRoom.arrMessage
														.get(FragmentChatRoom.arrMessage
																.size() - 1)
														.getId();
											} else {
												lastNewMsgId = "";
											}

										}
									}

								} else {
									Log.w(TAG, "Duplicate message discarded");
								}
							} else {
								Log.e(TAG,
										"Message discarded, as it is for other chat room");
							}
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Appends one message unless it is already present. scrollToLast forces a move to the end, as
	 * for the user's own sends; otherwise the list follows only when already near the end.
	 */
	public static void updateChat(final Message msg,
			final boolean scrollToLast) {
		try {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (msg != null && lvMessages != null) {
							if (Util.getPositionByMsg(arrMessage, msg) == -1) {
								// Whether the user is near the end is decided before the add,
								// because the adapter count grows once the message is appended.
								boolean isLast = false;
								if (scrollToLast) {
									isLast = scrollToLast;
								} else {
									if (lvMessages.getLastVisiblePosition() >= ((lvMessages
											.getAdapter().getCount()) - 4)) {
										isLast = true;
									}
								}

								arrMessage.add(msg);
								adapterMessage.notifyDataSetChanged();
								lvMessages.setVisibility(View.VISIBLE);
								rlNoData.setVisibility(View.GONE);

								if (isLast) {
									Log.i(TAG,
											"set last called");

									// Smooth scroll when near the end,
									// otherwise jump to the last item.
									if (lvMessages.getLastVisiblePosition() >= ((lvMessages
											.getAdapter().getCount()) - 4)) {
										lvMessages
												.smoothScrollToPosition(arrMessage
														.size() - 1);
									} else {
										lvMessages.setSelection(arrMessage
												.size() - 1);
									}
								} else {
									Log.i(TAG, "not last");
								}
							} else {
								Log.w(TAG, "Duplicate message discarded");
							}
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Inserts a page at the front and jumps to the last row. INITIAL and REFRESH responses clear
	 * arrMessage first, so the list ends up holding just this page.
	 */
	public static void updateChat(final List<Message> messages) {
		Log.e(TAG, "chat update received");
		try {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (messages != null) {
						arrMessage.addAll(0, messages);
						adapterMessage.notifyDataSetChanged();
						Log.e(TAG, "Chats updated done");
						lvMessages.setVisibility(View.VISIBLE);
						rlNoData.setVisibility(View.GONE);
						lvMessages.setSelection(arrMessage.size() - 1);

					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Prepends an older page for a MORE load and keeps the reading position near the joint between
	 * old and new rows.
	 */
	private void updateChat(List<Message> messages, int listPos) {
		try {
			if (messages != null && lvMessages != null) {
				Log.e(TAG, "list updated");
				// The merged list is built in a copy and then written back into arrMessage in
				// place, so static callers keep working on the same list object.
				ArrayList<Message> arrMsgsLocal = new ArrayList<Message>(
						arrMessage);
				arrMsgsLocal.addAll(0, messages);
				arrMessage.clear();
				arrMessage.addAll(arrMsgsLocal);
				adapterMessage = new MessageAdapter(activity, this, arrMessage,
						adapterType, imgWidthMeme, imgWidthUser, progName,
						progId);
				lvMessages.setAdapter(adapterMessage);

				lvMessages.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);

				// Selecting listPos - 1 lands on the newest of the older messages. After 30 older
				// messages arrive, row 29 is selected, just above the message that was first
				// before the load.
				lvMessages.setSelection(listPos - 1);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Lets other code redraw the rows after changing message objects it shares with this list.
	 */
	public static void refreshChatAdapter() {
		try {
			if (adapterMessage != null) {
				adapterMessage.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Sets the like count of the message found by id. An id that is not in the list gives a
	 * position outside it, and nothing changes.
	 */
	public static void pushLikeCount(final String feedId, final long likeCount) {
		Log.i(TAG, "Push Like Count called for Everyone page: like count: "
				+ likeCount);
		try {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						int pos = Util.getPositionById(arrMessage, feedId);
						Log.i(TAG, "Position: " + pos);
						if (pos >= 0 && pos < arrMessage.size()) {
							Message message = arrMessage.get(pos);
							message.setLikeCount(likeCount);

							adapterMessage.notifyDataSetChanged();
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Removes the message found by id, on the UI thread. An unknown id leaves the list untouched.
	 */
	public static void pushDeleteMessage(final String feedId) {
		Log.i(TAG, "Delete for Everyone page");
		try {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						int pos = Util.getPositionById(arrMessage, feedId);
						Log.i(TAG, "Position: " + pos);
						if (pos >= 0 && pos < arrMessage.size()) {
							arrMessage.remove(pos);
							adapterMessage.notifyDataSetChanged();
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns true to consume the long press, so no item click follows it.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			Log.e(TAG, "onItemLongClick called for position: "
					+ (position - 1));
			onItemLongPress(position);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return true;
	}

	/**
	 * Ownership is decided by comparing the token derived from the message's user image with the
	 * current user's token. Choosing index 0 opens the delete confirmation, and any other item
	 * only closes the menu.
	 */
	public void onItemLongPress(final int position) {
		try {
			if (arrChatLongPress != null && arrMessage != null && position >= 0
					&& position < arrMessage.size()) {
				final Message msg = arrMessage.get(position);

				// Right now only my msg can be deleted
				if (msg != null
						&& Util.isMyToken(activity,
								Util.getUserTokenAsImage(msg.getUserImage()))) {
					Log.e(TAG, "onItemLongClick: my msg");
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);

					alertDialogBuilder.setAdapter(new ArrayAdapter<String>(
							activity, android.R.layout.simple_list_item_1,
							arrChatLongPress), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int index) {
							dialog.dismiss();
							if (index == 0) {
								delete(position, msg.getScheduleId(),
										msg.getId());
							}
						}
					});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					Log.e(TAG,
							"onItemLongClick: not my msg");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	public void onClick(View view) {
		try {
			switch (view.getId()) {
			// Hides the panel, focuses the input and forces the soft keyboard open.
			case R.id.fl_keyboard:
				setEmojiSectionVisibility(false);
				editMessage.requestFocus();
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				break;

			// Hides the keyboard before showing the panel, so the two do not overlap.
			case R.id.fl_smiley:
				inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
				setEmojiSectionVisibility(true);
				break;

			// Tapping the input closes the emoji panel so the keyboard can take its place.
			case R.id.edit_message:
				setEmojiSectionVisibility(false);
				break;

			// The panel closes first. The connection and block state are checked before
			// sendMessage runs.
			case R.id.fl_send_btn:
				setEmojiSectionVisibility(false);
				if (InternetConnectivity.isInternetConnected(activity)) {
					if (Util.isUserBlock(activity)) {
						Util.showUserBlockMessage(activity, "", "", true);
					} else {
						sendMessage();
					}
				} else {
					Util.showToastNoInternet(activity);
				}
				break;

			// Retry button of the no-data panel. It repeats the INITIAL load with its full-screen
			// loader.
			case R.id.btn_no_data:
				getChatsFromServer(LOAD_TYPE_INITIAL);
				break;

			// Reloads the first page with a REFRESH load, replacing what is in the list.
			case R.id.fl_more_chats:
				getChatsFromServer(LOAD_TYPE_REFRESH);
				break;

			// Scrolls to the row before lastNewMsgId, so the previous message gives context. With
			// the target at index 41, row 40 is selected; at index 0, row 0 is selected.
			case R.id.fl_new_chats:
				flNewChats.setVisibility(View.GONE);
				int pos = Util.getPositionById(arrMessage, lastNewMsgId);
				if (pos > -1 && pos < arrMessage.size()) {
					if (pos == 0) {
						lvMessages.setSelection(pos);
					} else {
						lvMessages.setSelection(pos - 1);
					}
				}
				break;

			case R.id.fl_capture:
				/**
				 * Checking for user 1. Unregistered user - open register page 2.
				 * Blocked user - Shown alert 3. Otherwise - open image dialog
				 */

				if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
					Intent intent = new Intent(activity, RegisterHome.class);
					startActivity(intent);
				} else if (Util.isUserBlock(activity)) {
					Util.showUserBlockMessage(activity, "", "", true);
				} else {
					imageDialog();
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Pages in older chats near the top and hides the new-chats bar at the bottom.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			// Nothing happens while the very first row is visible. With first visible row 2, no
			// load running, more pages possible and an upward scroll, a MORE load starts; while
			// the more-chats bar shows, a REFRESH is issued instead.
			if (firstVisibleItem > 0) {
				// Load older chats when scrolling up near the top of the list
				if (!loading && firstVisibleItem <= visibleThreshold
						&& isLoadMore && mIsScrollingUp) {
					if (flMoreChats.getVisibility() == View.GONE) {
						getChatsFromServer(LOAD_TYPE_MORE);
					} else {
						getChatsFromServer(LOAD_TYPE_REFRESH);
					}

				}

				// Reaching the last row hides the new-chats bar, since the new messages are now on
				// screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (flNewChats.getVisibility() == View.VISIBLE) {
                        flNewChats.setVisibility(View.GONE);
                    }
                    
                }
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Derives the scroll direction by comparing the first visible position with the one recorded
	 * at the previous state change. Going from 10 to 7 means scrolling up, and an unchanged
	 * position keeps the old direction.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			final int currentFirstVisibleItem = lvMessages
					.getFirstVisiblePosition();

			if (currentFirstVisibleItem > mLastFirstVisibleItem) {
				mIsScrollingUp = false;
			} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
				mIsScrollingUp = true;
			}
			mLastFirstVisibleItem = currentFirstVisibleItem;
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Likes or unlikes the message whose row holds the tapped toggle, or defers the like until
	 * sign-in.
	 */
	public void setLike(View view) {
		try {
			if (lvMessages != null) {
				// Maps the toggle back to its row with getPositionForView, so the view must still
				// be attached to lvMessages.
				int pos = lvMessages.getPositionForView(view);
				Log.e(TAG, "like position:" + pos);
				if (pos >= 0) {
					ToggleButton tb = (ToggleButton) view;
					if (tb != null) {
						Message msg = arrMessage.get(pos);

						if (!Util.isEmptyString(Util
								.getUserTokenNew(activity))) {
							// With a token, the server call and an optimistic count change happen
							// together. A count of 4 becomes 5 when checked, and a count of 0
							// stays 0 when unchecked.
							new SetActionAsync().execute("setLike",
									msg.getScheduleId(), msg.getId(), Util.getStrFromBool(tb.isChecked()));

							long count = msg.getLikeCount();
							msg.setLike(tb.isChecked());

							if (tb.isChecked()) {
								msg.setLikeCount((count + 1));
							} else {
								if (count > 0) {
									msg.setLikeCount((count - 1));
								}
							}

							adapterMessage.notifyDataSetChanged();
						} else {
							// Without a token, the toggle is reset to the stored state and the
							// position waits in posLikeQueue until onStart replays it.
							tb.setChecked(msg.isLike());

							posLikeQueue = pos;

							Intent intent = new Intent(activity,
									RegisterHome.class);
							startActivity(intent);

							inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus()
									.getWindowToken(), 0);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Replay path used by onStart. It always sets the like on and adds one, without reading a
	 * toggle, using the position saved before sign-in as it stands.
	 */
	public void setLike(int pos) {
		try {
			if (lvMessages != null) {
				if (pos >= 0) {
					Message msg = arrMessage.get(pos);

					new SetActionAsync().execute("setLike",
							msg.getScheduleId(), msg.getId(),
                            Util.getStrFromBool(true));

					long count = msg.getLikeCount();
					msg.setLike(true);
					msg.setLikeCount((count + 1));

					adapterMessage.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Asks for confirmation, then removes the row locally before asking the server to delete the
	 * message. position is the one captured when the long-press menu opened.
	 */
	public void delete(final int position, final String schId, final String msgId) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(getResources().getString(R.string.warning_delete_message))
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									try {
										arrMessage.remove(position);
										adapterMessage.notifyDataSetChanged();

										new SetActionAsync().execute(
												"delete",
												schId, msgId);
									} catch (Exception e) {
										Log.e(TAG, e);
									}
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Posts to the UI thread because it edits editMessage and the mention map. A mention is
	 * recorded under the other user's token even when the own-user case inserts empty text.
	 */
	public void mentionUser(final String strMention, final String otherUserToken) {
		try {
			if (!Util.isEmptyString(strMention) && activity != null
					&& !activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							String userToken = Util
									.getUserTokenNew(activity);
							// A mention of the current user is inserted empty.
							if (userToken.equals(otherUserToken)) {
								Util.mentionOtherUser(activity, editMessage,
										"");
							} else {
								Util.mentionOtherUser(activity, editMessage,
										strMention);
							}
							// Storing all mentions
							mapMentionsTokens.put(otherUserToken, strMention);
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Runs like and delete API calls off the main thread. The params are the action name, the
	 * schedule id, the message id and, for setLike, the like flag as a string.
	 */
	private class SetActionAsync extends AsyncTask<String, Void, String[]> {
		protected void onPreExecute() {

		}

		protected String[] doInBackground(String... params) {
			String[] result = { null, null };
			try {
				// result[0] echoes the action, so onPostExecute logs the matching Flurry event. A
				// pending toast is shown only after a like.
				if (params != null && params[0] != null) {
					if (params[0].equalsIgnoreCase("setLike")) {
						result[0] = "setLike";
						ChatRoomApi.setLike(activity, params[1], params[2], params[3]);
					} else if (params[0]
							.equalsIgnoreCase("delete")) {
						result[0] = "delete";
						ChatRoomApi.deleteMessage(activity, params[1], params[2]);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return result;
		}

		protected void onPostExecute(String[] result) {
			try {
				if (result != null && result[0] != null) {
					if (result[0]
							.equalsIgnoreCase("setLike")) {
						FlurryAgent.logEvent("Chat Like");
						if (isShowNotificationBar) {
							Util.showToast(activity, strNotificationBar);
							isShowNotificationBar = false;
							strNotificationBar = "";
						}
					} else if (result[0]
							.equalsIgnoreCase("delete")) {
						FlurryAgent.logEvent("Chat Delete");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * Posts a text message through ChatRoomApi.sendMessageNew off the main thread and parses the
	 * JSON reply into a Message. A missing reply or a failed parse ends in the API error toast,
	 * and loaderSend is hidden in the finally block either way.
	 */
	private class AddMessage extends AsyncTask<Message, Void, Message> {
		String strMessage = null;

		protected void onPreExecute() {
			if (loaderSend != null) {
				loaderSend.setVisibility(View.VISIBLE);
			}
		}

		protected Message doInBackground(Message... msg) {
			Message msgResult = null;
			if (msg != null && msg[0] != null) {
				try {
					// scheduleId is read when the background work runs, not when the task was
					// created.
					strMessage = ChatRoomApi.sendMessageNew(activity,
							scheduleId, msg[0], 1, 2);
					try {
						JSONObject jsonMsg = new JSONObject(
								strMessage);
						msgResult = ChatRoomApi
								.getMessageFromJson(jsonMsg);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return msgResult;
		}

		protected void onPostExecute(Message msgResult) {
			try {
				if (!Util.isEmptyString(strMessage) && msgResult != null) {
					try {
						// The raw reply string, not the parsed Message, is what gets relayed to
						// the AppWarp room.
						if (isAppWarpConnected()) {
							int chatSettingsType = sharedPref.getInt(
									"chatSettignsType", 2);
							if (chatSettingsType == 2) {
								theClient.sendChat(strMessage);
							}
						} else {
							if (!isAppWarpConnecting()) {
								Log.e(TAG,
										"onSend Chat: not connected to AppWarp Server.");
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e);
					}

					// Tagged with the open room's progId, then added with a forced scroll to the
					// end.
					msgResult.setProgId(progId);
					updateChat(msgResult, true);

					flKeyboard.setVisibility(View.GONE);
					flSmiley.setVisibility(View.VISIBLE);

					InputMethodManager inputMethodManager = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(activity
							.getCurrentFocus().getWindowToken(), 0);

					// Mentions are sent only after the message has a server id. The map is then
					// cleared, so the next draft starts without them.
					if (mapMentionsTokens.size() > 0) {
						new SetMentionsAsync().execute(sharedPref
								.getString("user_name", ""),
								Util.getMentionsStringFromMap(mapMentionsTokens,
										msgResult.getMessage()), scheduleId,
								msgResult.getId());
						mapMentionsTokens.clear();
					}
					if (isShowNotificationBar) {
						Util.showToast(activity, strNotificationBar);
						isShowNotificationBar = false;
						strNotificationBar = "";
					}

					trackChatSendEventWIZ("Text");
					FlurryAgent.logEvent("Chat Send Text");
				} else {
					Util.showToast(activity, getResources().getString(R.string.txt_api_error));
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				if (loaderSend != null) {
					loaderSend.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Follows the same flow as AddMessage for stickers, sending the media path and text. A failure
	 * only hides the loader, with no toast and no mention handling.
	 */
	private class AddSticker extends AsyncTask<Message, Void, Message> {
		String strMessage = null;

		protected void onPreExecute() {
			if (loaderSend != null) {
				loaderSend.setVisibility(View.VISIBLE);
			}
		}

		protected Message doInBackground(Message... msg) {
			Message msgResult = null;
			if (msg != null && msg[0] != null) {
				try {
					strMessage = ChatRoomApi.sendSticker(activity, scheduleId,
							msg[0].getMediaPath(), msg[0].getMessage(), 2);
					try {
						JSONObject jsonMsg = new JSONObject(
								strMessage);
						msgResult = ChatRoomApi
								.getMessageFromJson(jsonMsg);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			return msgResult;
		}

		protected void onPostExecute(Message msgResult) {
			try {
				if (!Util.isEmptyString(strMessage) && msgResult != null) {
					try {
						if (isAppWarpConnected()) {
							int chatSettingsType = sharedPref.getInt(
									"chatSettignsType", 2);
							if (chatSettingsType == 2) {
								theClient.sendChat(strMessage);
							}
						} else {
							if (!isAppWarpConnecting()) {
								Log.e(TAG,
										"onSend Chat: not connected to AppWarp Server.");
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e);
					}

					msgResult.setProgId(progId);
					updateChat(msgResult, true);

					setEmojiSectionVisibility(false);
					InputMethodManager inputMethodManager = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(activity
							.getCurrentFocus().getWindowToken(), 0);

					FlurryAgent.logEvent("Sticker Chat");
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			} finally {
				if (loaderSend != null) {
					loaderSend.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Sends the mentions of a posted message. The params are the sender's stored user name, the
	 * mentions string, the schedule id and the message id; the result is not used.
	 */
	private class SetMentionsAsync extends
			AsyncTask<String, Void, String[]> {
		protected void onPreExecute() {

		}

		protected String[] doInBackground(String... params) {
			String[] result = { null, null };
			try {
				ChatRoomApi
						.setMentions(activity, params[0], params[1],
								params[2], params[3]);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return result;
		}

		protected void onPostExecute(String[] result) {

		}
	}

	/**
	 * Opens ProfilePage for the given user token.
	 */
	public void showProfilePage(String userToken) {
		try {
			Intent intent = new Intent(activity, ProfilePage.class);
			intent.putExtra("userToken", userToken);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Marks the message as loading and not loaded before the request, so its row can tell that
	 * counts are being fetched.
	 */
	public void getUserActivityDetails(Message msg) {
		try {
			msg.setLoading(true);
			msg.setLoaded(false);
			getUserActivityDetailsFromServer(msg);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Fetches like and reply state for one message. The request is skipped when there is no
	 * connection.
	 */
	private void getUserActivityDetailsFromServer(final Message msg) {
		try {
			if (!InternetConnectivity.isInternetConnected(activity)) {
				Log.e(TAG,
						"getUserActivityDetailsFromServer: internet not connected");
			} else {
				String url = "";

				String userToken = Util.getUserTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = Util.getUserDummyTokenNew(activity);
					if (Util.isEmptyString(userToken)) {
						userToken = "-1";
					}
				}

				// The url uses -1 when no user token or schedule id exists.
				String schId = msg.getScheduleId();
				if (Util.isEmptyString(schId)) {
					schId = "-1";
				}

				url = "https://chatapi.example/v1/api/chats/getChatActivity/"
						+ userToken + "/" + schId + "/" + msg.getId();

				Uri.Builder builder = Uri.parse(url).buildUpon();

				Log.e(TAG, "Chat User Activities Request: "
						+ builder.toString());
				JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
						Request.Method.GET, builder.toString(),
						null, new Response.Listener<JSONObject>() {

							public void onResponse(JSONObject jsonRes) {
								try {
									Log.e(TAG, "Chat User Activities Response: "
											+ jsonRes.toString());
									Message msgAct = ChatRoomApi
											.parseMessageWithUserActivities(jsonRes);
									// On success the like state, like count and reply count are
									// copied onto the shown message, which is then marked loaded.
									if (msgAct != null) {
										msg.setLike(msgAct.isLike());
										msg.setLikeCount(msgAct.getLikeCount());
										msg.setReplyCount(msgAct
												.getReplyCount());

										msg.setLoaded(true);
										msg.setLoading(false);

										adapterMessage.notifyDataSetChanged();
									} else {
										Log.e(TAG, "");
									}
								} catch (Exception e) {
									Log.e(TAG, e);
								}
							}
						}, new Response.ErrorListener() {

							public void onErrorResponse(VolleyError error) {
								try {
									Log.e(TAG,
											"Chat User Activities Response Error: "
													+ error.getMessage());
									// asked again when the row is next shown
									msg.setLoading(false);
								} catch (Exception e) {
									Log.e(TAG, e);
								}
							}
						}) {
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("x-access-token",
								sharedPref.getString(
										"spAccessToken", ""));
						return headers;
					}
				};

				// Setting tag name for cancel adding
				AppContext.getInstance().addToRequestQueue(jsonObjRequest,
						"rTagChatsLoad");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * REFRESH sets no flag and shows no loader, so refreshes run silently and are not blocked by
	 * the loading flag.
	 */
	private void onPreExecuteGetChats(int loadType) {
		try {
			if (loadType == LOAD_TYPE_MORE) {
				loading = true;
				if (loaderMore != null) {
					loaderMore.setVisibility(View.VISIBLE);
				}
			} else if (loadType == LOAD_TYPE_INITIAL) {
				loading = true;
				lvMessages.setVisibility(View.GONE);
				rlNoData.setVisibility(View.GONE);
				if (loader != null) {
					loader.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Undoes onPreExecuteGetChats for MORE and INITIAL. REFRESH has nothing to undo.
	 */
	private void onPostExecuteGetChats(int loadType) {
		try {
			if (loadType == LOAD_TYPE_MORE) {
				loading = false;
				if (loaderMore != null) {
					loaderMore.setVisibility(View.GONE);
				}
			} else if (loadType == LOAD_TYPE_INITIAL) {
				loading = false;
				if (loader != null) {
					loader.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Requests one page of chats for scheduleId and stores it according to the load mode. Offline,
	 * INITIAL shows the no-internet message, MORE shows a toast, and REFRESH is silently skipped.
	 */
	private void getChatsFromServer(final int loadType) {
		try {
			if (!InternetConnectivity.isInternetConnected(activity)) {
				Log.e(TAG, "getChatsFromServer: internet not connected");
				if (loadType == LOAD_TYPE_INITIAL) {
					lvMessages.setVisibility(View.GONE);
					rlNoData.setVisibility(View.VISIBLE);
					txtNoData.setText(strNoInternet);
				} else if (loadType == LOAD_TYPE_MORE) {
					Util.showToastNoInternet(activity);
				}
			} else {
				onPreExecuteGetChats(loadType);
				String url = "";
				int offset = 0;
				// INITIAL and REFRESH ask for offset 0, limit 29. MORE with 30 messages loaded
				// asks for offset 30, limit 59.
				int limit = pageSize - 1;

				if (loadType == LOAD_TYPE_MORE) {
					if (arrMessage != null) {
						offset = arrMessage.size();
						limit = (arrMessage.size() + pageSize) - 1;
					}
				}

				// The token falls back from the user token to a dummy token and then to -1.
				String userToken = Util.getUserTokenNew(getActivity());
				if (Util.isEmptyString(userToken)) {
					userToken = Util.getUserDummyTokenNew(getActivity());
					if (Util.isEmptyString(userToken)) {
						userToken = "-1";
					}
				}

				url = "https://chatapi.example/v1/api/chats/getChats/"
						+ userToken + "/29/" + scheduleId + "/" + offset
						+ "/" + limit;
				Uri.Builder builder = Uri.parse(url).buildUpon();

				Log.e(TAG, "Get Chats Url: "
						+ builder.toString());
				JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
						Request.Method.GET, builder.toString(),
						null, new Response.Listener<JSONObject>() {

							public void onResponse(JSONObject jsonRes) {
								try {
									Log.e(TAG,
											"Get Chats Response: "
													+ jsonRes.toString());
									ArrayList<Message> arrMsgLocal = ChatRoomApi
											.parseGetChats(jsonRes, scheduleId, progId);

									// A MORE page goes through updateChat(list, size), which
									// prepends it and keeps the reading position.
									if (loadType == LOAD_TYPE_MORE) {

										if (arrMsgLocal != null
												&& arrMsgLocal.size() > 0) {
											// A page is used only when its first message carries
											// the open room's progId; otherwise it is logged and
											// dropped.
											if (progId
													.equals(arrMsgLocal.get(0)
															.getProgId())) {

												updateChat(arrMsgLocal,
														arrMsgLocal.size());
												Log.e(TAG, "chat updated");

												// A page of 12 messages is shorter than 30, so no
												// further MORE loads start.
												if (arrMsgLocal.size() < pageSize) {
													isLoadMore = false;
												}
											} else {
												Log.e(TAG, "LoadMoreAsync ProgId didn't match");
											}
										} else {
											isLoadMore = false;
										}
									} else {

										if (arrMsgLocal != null
												&& arrMsgLocal.size() > 0) {
											if (progId.equals(arrMsgLocal
													.get(0).getProgId())) {

												// The list is emptied before the page is inserted,
												// so INITIAL and REFRESH replace the old contents.
												arrMessage.clear();
												updateChat(arrMsgLocal);

												if (arrMsgLocal.size() < pageSize) {
													isLoadMore = false;
												} else {
													isLoadMore = true;
												}

												// Banner content is parsed from the same response
												// and shown only when present.
												bannerContent = BannerContentApi.parseBannerContentData(jsonRes);
												if (bannerContent != null) {
													setupContentBanners(bannerContent);
												}

												try {
													// While hidden, the tab badge gets the number of
													// messages after the stored latest chat id. While
													// visible, the newest id is stored instead.
													if (!isFragVisible) {
														Log.e(TAG, "frag is not visible");
														if (appHomeActivities != null) {
															long prevChatId = Util.parseLong(sharedPref.getString(
																	"latestChatId",
																	""));
															Log.e(TAG, "prev chat id: "+ prevChatId);
															int newCount = calculateNewChatCount(
																	arrMessage,
																	prevChatId);
															// Any count below 1 is reported as 0.
															if (newCount < 1) {
																newCount = 0;
																Log.e(TAG, "No new chat");
															}
															appHomeActivities
																	.setTabNewCount(
																			2,
																			newCount,
																			10);
														}
													} else {
														Log.e(TAG, "frag is visible");

														if (sharedPref != null) {
															if (arrMessage != null && arrMessage.size() > 0) {
																sharedPref
																		.edit()
																		.putString(
																				"latestChatId",
																				arrMessage
																						.get(arrMessage
																								.size() - 1)
																						.getId())
																		.commit();
																Log.e(TAG,
																		"setMenuVisibility: latest chat id set to : "
																				+ arrMessage.get(0).getId());
															} else {
																Log.e(TAG,
																		"setMenuVisibility: arrMessage is emptry or null");
															}
														}
													}
												} catch (Exception e) {
													Log.e(TAG, e);
												}
											} else {
												Log.e(TAG, "LoadChatRoomAsync ProgId didn't match");
											}
										} else {
											// An empty INITIAL or REFRESH page shows the no-data
											// panel and stops paging.
											isLoadMore = false;
											lvMessages.setVisibility(View.GONE);
											rlNoData.setVisibility(View.VISIBLE);
											txtNoData.setText(strNoData);
										}
									}
								} catch (Exception e) {
									Log.e(TAG, e);
								} finally {
									// The loader and loading flag are reset in finally, even when
									// parsing throws.
									onPostExecuteGetChats(loadType);
								}
							}
						}, new Response.ErrorListener() {

							public void onErrorResponse(VolleyError error) {
								Log.e(TAG, "Get Chats Response Error: "
										+ error.getMessage());
								// Only an INITIAL failure switches to the no-data panel. MORE and
								// REFRESH failures keep the current list.
								if (loadType == LOAD_TYPE_INITIAL) {
									lvMessages.setVisibility(View.GONE);
									rlNoData.setVisibility(View.VISIBLE);
									txtNoData.setText(strNoData);
									isLoadMore = false;
								}
								onPostExecuteGetChats(loadType);
							}
						}) {
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						Map<String, String> headers = new HashMap<String, String>();
						headers.put(
								"x-access-token",
								sharedPref.getString("spAccessToken",
										""));
						return headers;
					}
				};

				// Setting tag name for cancel adding
				AppContext.getInstance().addToRequestQueue(jsonObjRequest,
						"rTagChatsLoad");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	// //////////////////// Event Listeners For AppWarp////////////////////

	@Override
	public void onConnectDone(ConnectEvent event) {
		// Result 0 joins roomId and requests its live info. Results 9 and 1 retry after 3 seconds
		// through handler, recovering or reconnecting with the stored name. Other codes are only
		// logged.
		if (event.getResult() == 0) {
			Log.e(TAG, "Connected Successfully");

			// Join ChatRoom after successful connection
			Log.e(TAG, "join request sent for room: " + roomId);
			theClient.joinRoom(roomId);
			theClient.getLiveRoomInfo(roomId);
		} else if (event.getResult() == 8) {
			Log.e(TAG, "Connection recovered Successfully");
		} else if (event.getResult() == 9) {
			Log.e(TAG, "Recoverable Connection Error");
			// The recover call runs later on handler, not inside this callback.
			handler.postDelayed(new Runnable() {
				public void run() {
					theClient.RecoverConnection();
				}
			}, 3000);
		} else if (event.getResult() == 1) {
			Log.e(TAG, "onConnectDone Auth Error");
			// The reconnect is skipped when the stored name is empty or theClient is null by then.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (!Util.isEmptyString(userNameAppWarp)) {
						if(FragmentChatRoom.theClient != null){
							FragmentChatRoom.theClient.connectWithUserName(userNameAppWarp);
							Log.e(TAG, "Auth Error: connection request sent with username: "+userNameAppWarp);
						}
						
					} else {
						Log.e(TAG, "Auth Error: userNameAppWarp is empty");
					}
				}
			}, 3000);
		} else if (event.getResult() == 4) {
			Log.e(TAG, "onConnectDone Bad Request");
		} else {
			Log.e(TAG, "Connection Error with error code: " + event.getResult());
		}
	}

	/**
	 * Reconnects with the stored name only while hasActivityResumed is true. The disconnect sent
	 * from onPause therefore ends the session.
	 */
	@Override
	public void onDisconnectDone(ConnectEvent event) {
		try {
			Log.e(TAG, "onDisconnectDone: disconnected from AppWarp Server: "+event.getResult());
			
			if(hasActivityResumed){
				theClient.connectWithUserName(userNameAppWarp);
				Log.e(TAG, "onDisconnectDone: connection request sent with username: "+userNameAppWarp);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onUserJoinedRoom(RoomData arg0, String arg1) {
	}

	@Override
	public void onUserLeftRoom(RoomData arg0, String arg1) {

	}

	@Override
	public void onGetLiveRoomInfoDone(LiveRoomInfoEvent arg0) {

	}

	/**
	 * Subscribing to the joined room's id is what makes room chats arrive in onChatReceived. The
	 * order is connect, join, subscribe.
	 */
	@Override
	public void onJoinRoomDone(RoomEvent event) {
		try {
			if (event.getResult() == 0) {
				Log.e(TAG, "Room joined Successfully");
				theClient.subscribeRoom(event.getData().getId());
			} else {
				Log.e(TAG, "onJoinRoomDone with ErrorCode: "
						+ event.getResult());
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onLeaveRoomDone(RoomEvent arg0) {
	}

	@Override
	public void onSetCustomRoomDataDone(LiveRoomInfoEvent arg0) {

	}

	@Override
	public void onSubscribeRoomDone(final RoomEvent event) {
		Log.e(TAG, "SubscribeRoom done called");

	}

	@Override
	public void onUnSubscribeRoomDone(final RoomEvent event) {
		Log.e(TAG, "UnsubscribeRoom done called");
	}

	/**
	 * Static, so the static relay helpers can check the connection before calling sendChat.
	 */
	public static boolean isAppWarpConnected() {
		boolean isConnected = false;
		try {
			if (theClient != null) {
				// Connection state 0: connected
				if (theClient.getConnectionState() == 0) {
					isConnected = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return isConnected;
	}

	/**
	 * Used only to decide whether a failed send is worth logging. Nothing is retried or queued.
	 */
	public static boolean isAppWarpConnecting() {
		boolean isConnecting = false;
		try {
			if (theClient != null) {
				// Connection state 1: connecting
				if (theClient.getConnectionState() == 1) {
					isConnecting = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return isConnecting;
	}

	/**
	 * Initializes the WarpClient singleton with the API and secret keys from preferences, which
	 * are empty strings when missing. It stores the instance in theClient and returns the
	 * initialize result code.
	 */
	private byte initAppWarp() {
		Log.e(TAG, "initAppWarp caled");
		byte initCode = WarpClient.initialize(sharedPref.getString(
				"appwarpApiKey", ""),
				sharedPref.getString("appwarpSecretKey", ""));
		// Sets the client's recovery allowance to 60 before the instance is fetched.
		WarpClient.setRecoveryAllowance(60);
		try {
			theClient = WarpClient.getInstance();
		} catch (Exception e) {
			Log.e(TAG, e);
		}

		return initCode;
	}

	@Override
	public void onUpdatePeersReceived(UpdateEvent arg0) {

	}

	@Override
	public void onUpdatePropertyDone(LiveRoomInfoEvent arg0) {

	}

	/**
	 * Parses the chat text as JSON on the UI thread and adds messages from other users to the
	 * list.
	 */
	@Override
	public void onChatReceived(final ChatEvent event) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Log.e(TAG, "Received Message from AppWarp: "
							+ event.getMessage());
					JSONObject jsonObj = new JSONObject(event.getMessage());
					int actId = Util.parseInt(Util.getJsonString(jsonObj,
							"actid"));
					Log.e(TAG, "actid: " + actId);
					// Only actid 0 or 4 produces a message. Other actid values are ignored.
					if (actId == 0 || actId == 4) {
						Message msg = ChatRoomApi.getMessageFromJson(jsonObj);
						if (msg != null) {
							// Chats from userNameAppWarp are skipped because the sender already
							// added its own message after the send succeeded.
							if (activity != null
									&& !event.getSender().equals(
											userNameAppWarp)) {
								msg.setProgId(progId);
								updateChatFromAppWarp(msg);
							} else {
								Log.e(TAG,
										"onChatReceived: Feed discarded, as its mine");
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				} catch (StackOverflowError e) {
					Log.e(TAG, e);
				}
			}
		});
	}

	@Override
	public void onLockPropertiesDone(byte arg0) {

	}

	@Override
	public void onMoveCompleted(MoveEvent arg0) {

	}

	@Override
	public void onPrivateChatReceived(String arg0, String arg1) {

	}

	@Override
	public void onRoomCreated(RoomData arg0) {

	}

	@Override
	public void onRoomDestroyed(RoomData arg0) {

	}

	@Override
	public void onUnlockPropertiesDone(byte arg0) {

	}

	@Override
	public void onUserLeftLobby(LobbyData arg0, String arg1) {

	}

	@Override
	public void onUserJoinedLobby(LobbyData arg0, String arg1) {

	}

	@Override
	public void onUserPaused(String arg0, boolean arg1, String arg2) {

	}

	@Override
	public void onUserResumed(String arg0, boolean arg1, String arg2) {

	}

	@Override
	public void onInitUDPDone(byte arg0) {

	}

	@Override
	public void onGameStarted(String arg0, String arg1, String arg2) {

	}

	@Override
	public void onGameStopped(String arg0, String arg1) {

	}

	@Override
	public void onUserChangeRoomProperty(RoomData arg0, String arg1,
			HashMap<String, Object> arg2, HashMap<String, String> arg3) {

	}

	@Override
	public void onSendChatDone(byte arg0) {

	}

	@Override
	public void onSendPrivateChatDone(byte arg0) {

	}

	/**
	 * Opens ZoomImageViewActivity with the message's media path.
	 */
	public void zoomImageInDialog(Message msg) {
		try {
			Intent zoomImageIntent = new Intent(activity,
					ZoomImageViewActivity.class);
			zoomImageIntent.putExtra("ImagePath", msg.getMediaPath());
			zoomImageIntent.putExtra("zoomType", 2);

			FlurryAgent.logEvent("Image Chat Click");
			startActivity(zoomImageIntent);
			// The soft keyboard is kept hidden when the user comes back from the zoom screen.
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Overwrites both the like state and the count of the message with msgId. Unlike
	 * pushLikeCount, it looks the message up with Util.getMessageById.
	 */
	public static void updateLikeCount(final String msgId,
			final boolean isLike, final long likeCount) {
		try {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (lvMessages != null && arrMessage != null) {
							Message msg = Util.getMessageById(arrMessage, msgId);
							if (msg != null) {
								msg.setLike(isLike);
								msg.setLikeCount(likeCount);

								Log.e(TAG, "Like count set to " + likeCount);

								if (adapterMessage != null) {
									adapterMessage.notifyDataSetChanged();
								}
							}
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Sets the reply count of the message with msgId on the UI thread. Nothing changes when the id
	 * is not in the list.
	 */
	public static void updateReplyCount(final String msgId,
			final long replyCount) {
		try {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (lvMessages != null && arrMessage != null) {
							Message msg = Util.getMessageById(arrMessage, msgId);
							if (msg != null) {
								msg.setReplyCount(replyCount);

								Log.e(TAG, "Reply count set to "
										+ replyCount);

								if (adapterMessage != null) {
									adapterMessage.notifyDataSetChanged();
								}
							}
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Removes the message with msgId on the UI thread, in the same way as pushDeleteMessage.
	 */
	public static void removeChat(final String msgId) {
		try {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (lvMessages != null && arrMessage != null) {
							int pos = Util.getPositionById(arrMessage, msgId);
							if (pos >= 0 && pos < arrMessage.size()) {
								arrMessage.remove(pos);
								if (adapterMessage != null) {
									adapterMessage.notifyDataSetChanged();
								}
							}
						}
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Hands a captured or picked image to CaptureImage together with the room's schedule and
	 * program ids. Cancelled results do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == CAMERA_REQUEST) {

					Log.i(TAG, "onActivityResult for camera");
					// Without an output uri, the camera returns only a small bitmap in the "data"
					// extra. It is written out through Util.getImageUri to obtain a file path.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");

					Uri imgUri = Util.getImageUri(activity, bitmap);
					if (imgUri != null) {
						String imgPath = Util.getRealPathFromURI(activity,
								imgUri);
						Log.e(TAG, "Captured img path from Uri: "
								+ imgPath);
						Intent intent = new Intent(activity,
								CaptureImage.class);
						intent.putExtra("ImagePath",
								imgPath);
						intent.putExtra(
								"ScheduleId",
								scheduleId);
						intent.putExtra("ProgId",
								progId);
						// ImageType 1 marks a camera image, and 2 marks a gallery image.
						intent.putExtra("ImageType",
								1);
						startActivity(intent);
					} else {
						Log.e(TAG, "Captured img Uri is null");
					}

				} else if (requestCode == SELECT_PICTURE_GALLERY_KITKAT
						|| requestCode == SELECT_PICTURE_GALLERY_NORMAL) {

					Log.i(TAG, "onActivityResult for Gallery");
					// Gallery results carry a content uri, which is turned into a file path before
					// being passed on.
					Uri imgUri = data.getData();
					if (imgUri != null) {
						String imgPath = Util.getRealPathFromURI(activity,
								imgUri);
						Log.e(TAG, "Sel img path: " + imgPath);
						Intent intent = new Intent(activity,
								CaptureImage.class);
						intent.putExtra("ImagePath",
								imgPath);
						intent.putExtra(
								"ScheduleId",
								scheduleId);
						intent.putExtra("ProgId",
								progId);
						intent.putExtra("ImageType",
								2);
						startActivity(intent);
					} else {
						Log.e(TAG, "Sel img uri is null");
					}

				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Offers Camera or Gallery. Each choice starts an activity for a result that onActivityResult
	 * handles.
	 */
	public void imageDialog() {
		try {
			String[] addPhoto = { "Camera", "Gallery" };
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle("Select Option");
			dialog.setItems(addPhoto, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						if (id == 0) {
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(cameraIntent, CAMERA_REQUEST);
							dialog.dismiss();
						} else if (id == 1) {
							// Before KitKat a GET_CONTENT chooser is used; from KitKat on,
							// ACTION_PICK on external images is used. Both are limited to
							// image/jpeg.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								Intent intent = new Intent();
								intent.setType("image/jpeg");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(Intent.createChooser(
										intent, getResources().getString(
												R.string.select_picture)),
										SELECT_PICTURE_GALLERY_NORMAL);

							} else {
								Intent intent = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								intent.setType("image/jpeg");
								startActivityForResult(intent,
										SELECT_PICTURE_GALLERY_KITKAT);
							}
							dialog.dismiss();
						}
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			});
			dialog.setNeutralButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Returns true only when the emoji panel is hidden. Otherwise it closes the panel and consumes
	 * the back press, and it returns false when the panel does not exist.
	 */
	public boolean allowBackPressed() {
		boolean backPress = false;
		try {
			if (llEmojiChats != null) {
				if (llEmojiChats.getVisibility() == View.GONE) {
					backPress = true;
				} else {
					setEmojiSectionVisibility(false);
					backPress = false;
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return backPress;
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
	}

	@Override
	public void onDownMotionEvent() {
	}

	/**
	 * Shows the action bar after an upward scroll and hides it after a downward one, changing it
	 * only when its state differs.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		ActionBar ab = getActivity().getActionBar();
		if (scrollState == ScrollState.UP) {
			if (!ab.isShowing()) {
				android.util.Log.e(TAG, "The ListScrollCalled UP");
				ab.show();
			}
		} else if (scrollState == ScrollState.DOWN) {
			android.util.Log.e(TAG, "The ListScrollCalled Down");
			if (ab.isShowing()) {
				android.util.Log.e(TAG, "The ListScrollCalled Down 2");
				ab.hide();
			}
		}
	}

	/**
	 * Shows the top banner when it has text or an image, and wires its close and tap actions. A
	 * null banner hides it.
	 */
	private void setupContentBanners(final BannerContent bannerContent) {
		try {
			if (bannerContent != null) {
				Log.e(TAG, "Content Banner enabled");
				if (Util.isEmptyString(bannerContent.getText1())
						&& Util.isEmptyString(bannerContent.getImage1())) {
					Log.e(TAG, "Content Banner Top is hidden as text1 and image1 is empty");
					rlBanner1Top.setVisibility(View.GONE);
				} else {
					Log.e(TAG, "Content Banner Top is shown");
					rlBanner1Top.setVisibility(View.VISIBLE);
					if (!Util.isEmptyString(bannerContent.getText1())) {
						Log.e(TAG, "Content Banner Top text is shown");
						txtBanner1Top.setVisibility(View.VISIBLE);
						txtBanner1Top.setText(bannerContent.getText1());
					} else {
						Log.e(TAG, "Content Banner Top text is hidden as text1 is empty");
						txtBanner1Top.setVisibility(View.GONE);
					}

					if (!Util.isEmptyString(bannerContent.getImage1())) {
						Log.e(TAG, "Content Banner Top image is shown");
						imgBanner1Top.setVisibility(View.VISIBLE);
						if (imageLoader != null) {
							try {
								String img;
								// Relative paths are prefixed with the streaming server url
								if (!bannerContent.getImage1().contains("http://")
										&& !bannerContent.getImage1().contains("https://")) {
									// A relative path such as "banners/a.jpg" becomes the
									// streaming server url plus "banners/a.jpg?width=320".
									img = Util.getServerStreamingUrl(activity)
											+ bannerContent.getImage1()
											+ resizeBanner1;
								} else {
									img = bannerContent.getImage1()
											+ resizeBanner1;
								}
								Log.e(TAG, "Banner Image Top: " + img);
								imgBanner1Top.setImageUrl(img, imageLoader);
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					} else {
						Log.e(TAG, "Content Banner Top image is hidden as image path is empty");
						imgBanner1Top.setVisibility(View.GONE);
					}

					// Closing hides the banner for this view only. The next chat load with banner
					// content shows it again.
					imgBanner1TopClose.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								rlBanner1Top.setVisibility(View.GONE);
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					});

					// The banner is clickable only for an action type above 0, and each tap also
					// registers tracking event 64.
					if (bannerContent.getActionType1() > 0) {
						rlBanner1Top.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								startContentBannerAction(bannerContent.getId(),
										bannerContent.getActionType1(),
										bannerContent.getActionVal1(),
										bannerContent.getPageTitle(),
										bannerContent.getPageText1(),
										bannerContent.getPageImage1(),
										bannerContent.isBottomFeedStrip());
								registerTrackingEvent(64, bannerContent.getId());
							}
						});
					}
					// Event 63 is registered each time a chat load shows the banner.
					registerTrackingEvent(63, bannerContent.getId());
				}
			} else {
				Log.e(TAG, "Content Banner disabled as banner object is null");
				rlBanner1Top.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Type 1 opens the content story page and needs a banner id. Type 2 opens the value in an
	 * external browser, and type 3 opens it in WebViewActivity. Other types do nothing.
	 */
	private void startContentBannerAction(String bannerId,
			int bannerActionType, String bannerActionVal, String pageTitle,
			String pageText1, String pageImage1, boolean isBottomFeedStrip) {
		try {
			if (bannerActionType == 1) {
				// Open content story page
				if (!Util.isEmptyString(bannerId)) {
					Intent intent = new Intent(activity, ContentStoryPage.class);
					intent.putExtra("BannerId", bannerId);
					intent.putExtra("Title", pageTitle);
					intent.putExtra("PageText1", pageText1);
					intent.putExtra("PageImage1", pageImage1);
					intent.putExtra("IsBottomStrip", isBottomFeedStrip);
					activity.startActivity(intent);
				} else {
					Log.e(TAG, "Banner Action Value is empty");
				}
			} else if (bannerActionType == 2) {
				// Open url in external browser
				if (!Util.isEmptyString(bannerActionVal)) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(bannerActionVal.trim()));
					activity.startActivity(intent);
				} else {
					Log.e(TAG, "Banner Action Value is empty");
				}
			} else if (bannerActionType == 3) {
				// Open url in in-app web view
				if (!Util.isEmptyString(bannerActionVal)) {
					Intent intent = new Intent(activity, WebViewActivity.class);
					intent.putExtra("Header", pageTitle);
					intent.putExtra("url", bannerActionVal);
					activity.startActivity(intent);
				} else {
					Log.e(TAG, "Banner Action Value is empty");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Reports a banner event as a GET with the user token, feed id and event type in the path. The
	 * response is only logged.
	 */
	private void registerTrackingEvent(final int eventType, String feedId) {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}

			String url = "https://chatapi.example/v1/api/activity/setUserActivity/"
					+ userToken + "/" + feedId + "/" + eventType;
			Uri.Builder builder = Uri.parse(url).buildUpon();

			Log.e(TAG, "Set Timeline Tracking Event Url: " + eventType + "- "
					+ builder.toString());
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Set Timeline Tracking Event Response: "
										+ eventType + "- " + jsonRes.toString());
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {

						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Set Timeline Tracking Event Error: "
									+ eventType + "- " + error.getMessage());
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token",
							sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};

			// Queued without a tag, so the cancel in onDestroy does not stop it.
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Pushes a "Chat Send" event, with the given type as a property when it is not empty.
	 */
	private void trackChatSendEventWIZ(String strType) {
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);
			HashMap<String, Object> properties = new HashMap<String, Object>();
			if (!Util.isEmptyString(strType)) {
				properties.put("Type", strType);
			}
			wr.event.push("Chat Send", properties);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Watches editMessage so an image span behaves as one unit. Any edit that touches part of a
	 * span removes the whole span and the text under it.
	 */
	private class EmoticonHandler implements TextWatcher {
		private final EditText mEditor;
		private final ArrayList<ImageSpan> mEmoticonsToRemove = new ArrayList<ImageSpan>();

		public EmoticonHandler(EditText editor) {
			mEditor = editor;
			mEditor.addTextChangedListener(this);
		}

		/**
		 * Replaces the current selection with the emoticon text and covers that text with an
		 * ImageSpan of the drawable at its intrinsic size. With the cursor at 5 and the text ":)",
		 * the span covers 5 to 7.
		 */
		public void insert(final String emoticon, final int resource) {
			final Drawable drawable = mEditor.getResources().getDrawable(
					resource);

			drawable.setBounds(
					0, //
					0, //
					drawable.getIntrinsicWidth(), //
					drawable.getIntrinsicHeight()//
					);

			final ImageSpan span = new ImageSpan(drawable,
					ImageSpan.ALIGN_BASELINE);
			final int start = mEditor.getSelectionStart();
			final int end = mEditor.getSelectionEnd();
			final Editable message = mEditor.getEditableText();
			message.replace(start, end, emoticon);
			message.setSpan(span, start, emoticon.length() + start,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Collects the spans that overlap the range about to be replaced. With a span at 3 to 7,
		 * deleting the character at 6 (start 6, count 1) overlaps it, so the span is queued.
		 */
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// this has to be done before text is changed
			if (count > 0) {
				final int end = start + count;
				final Editable message = mEditor.getEditableText();
				final ImageSpan[] list = message.getSpans(start, end,
						ImageSpan.class);
				Log.e(TAG, "The Keyboard is pressed!!!");

				for (final ImageSpan span : list) {
					final int spanStart = message.getSpanStart(span);
					final int spanEnd = message.getSpanEnd(span);
					if ((spanStart < end) && (spanEnd > start)) {
						mEmoticonsToRemove.add(span);
					}
				}
			}
		}

		/**
		 * Shows the send button once the text holds more than the chat hashtag. This watcher never
		 * hides it.
		 */
		public void afterTextChanged(Editable s) {
			String text = mEditor.getText().toString().trim();
			// Show the send button once there is text other than the hashtag
			if (!Util.isEmptyString(text) && !text.equals(chatHashTag)) {
				flSendBtn.setVisibility(View.VISIBLE);
			}

			// this has to be done after text is changed
			final Editable message = mEditor.getEditableText();
			// Each delete below runs this watcher again, so the spans leave the list before it
			final ArrayList<ImageSpan> spans = new ArrayList<ImageSpan>(mEmoticonsToRemove);
			mEmoticonsToRemove.clear();
			for (final ImageSpan span : spans) {
				final int start = message.getSpanStart(span);
				final int end = message.getSpanEnd(span);
				message.removeSpan(span);
				// Also remove the text the span covered
				if (start != end) {
					// Continuing the example, after deleting the character at 6 the span covers 3
					// to 6, so those three characters are deleted too.
					message.delete(start, end);
				}
			}
		}
	}

}
