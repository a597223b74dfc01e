/*
 * Shows a paged, pull-to-refresh list of timeline feeds inside a fragment and sends the user's
 * actions on those feeds to a JSON web API through the app's shared Volley request queue. The list
 * type given at creation selects the endpoint, the no-data text and the optional filter control,
 * which is either a spinner of filters from the server or a date header. A program picked from the
 * search suggestions switches the home list to that program's feeds. Each load runs a pre-execute
 * step, the request, then a post-execute step that toggles the loaders and the loading flag, and
 * onScroll asks for the next page near the end of the list. Callbacks from the adapter and the
 * dialogs find feeds by id in the shared arrFeeds list, change them in place and then refresh the
 * adapter.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.FeedsSpinnerAdapter;
import com.synoto.icouch.adapter.SearchSuggestionAdapter;
import com.synoto.icouch.adapter.TimelineFeedAdapter;
import com.synoto.icouch.api.BannerContentApi;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.api.TimelineApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.BannerContent;
import com.synoto.icouch.bean.FilterTimeline;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.bean.TimelineFeed;
import com.synoto.icouch.bean.TimelineReply;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.interfaces.AppHomeActivities;
import com.synoto.icouch.interfaces.DatePickerActivities;
import com.synoto.icouch.interfaces.TimelineActivities;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.garnenex.app.AppHome;
import com.garnenex.app.LikesPage;
import com.garnenex.app.ProgHome;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the callback target for its own views, the feed adapter (TimelineActivities), the date
 * picker (DatePickerActivities) and the observable list's gestures, so all of these act on the
 * same fields. The instance is retained across activity re-creation, so its fields outlive the
 * views built in onCreateView.
 */
public final class FragmentTimelineFeeds extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, TimelineActivities, DatePickerActivities, ObservableScrollViewCallbacks, AdapterView.OnItemSelectedListener {
	private static final String TAG = "FragmentTimelineFeeds::";
	/**
	 * Set in onAttach and again in onCreate. Most calls below use it rather than getActivity(), so
	 * on a retained instance it follows the newest host once onAttach has run.
	 */
	public FragmentActivity activity;
	
	/**
	 * position is used only for logging and saved state. timelineListType selects the endpoint and
	 * texts: 1 is the home timeline, 2 to 4 call the store endpoint with a fixed filter value, and
	 * 6 uses the content stories endpoint. timelineFilterType selects the filter control.
	 */
	private int position, timelineListType = 1, timelineFilterType;
	private String progId = "";
	/**
	 * The same keys serve the newInstance arguments and onSaveInstanceState, so onCreate reads
	 * either source with one set of keys.
	 */
	private static final String BUNDLE_EXTRA_POSITION = "position";
	private static final String BUNDLE_EXTRA_LIST_TYPE = "listType";
	private static final String BUNDLE_EXTRA_PROG_ID = "progId";
	private static final String BUNDLE_EXTRA_TIMELINE_FILTER_TYPE = "timelineFilterType";
	private static final String BUNDLE_EXTRA_IS_BOTTOM_FEED_STRIP = "isBottomFeedStrip";
	private boolean isBottomFeedStrip;
	
	private static final String TAG_LIFE_CYCLE = "FragmentTimelineFeeds_LifeCycle";
	/**
	 * The one list behind adapterFeeds. It is never reassigned, only cleared and refilled, and
	 * every callback finds and edits feeds in it by id.
	 */
	private ArrayList<TimelineFeed> arrFeeds = new ArrayList<TimelineFeed>();
	/**
	 * onScroll asks for the next page once the last visible row is within beforeThreshold rows of
	 * the end. pageSize is the page length, and any page shorter than it ends paging.
	 */
	private int beforeThreshold = 5, pageSize = 25;
	/**
	 * loading blocks a second load-more while a request is pending, and it starts true so that no
	 * scroll pages before the first load. isLoadMore turns false after a short or empty page and
	 * back to true after a full first page.
	 */
	private boolean loading = true, isLoadMore = true;
	private ListView lvFeeds;
	private TimelineFeedAdapter adapterFeeds;
	private FeedsSpinnerAdapter spinnerAdapterFeeds;
	private SearchSuggestionAdapter mSearchSuggestionAdapter;
	private ProgressBar loaderFeeds, loaderMoreFeeds;
	private RelativeLayout rlNoData;
	private Button btnNoData;
	private TextView txtNoData;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SearchView searchView;
	private AppHomeActivities appHomeActivities;
	
	/**
	 * INITIAL clears the list and shows the full-screen loader. MORE appends a page under the
	 * small loader. REFRESH keeps the list on screen and uses the swipe spinner.
	 */
	private static final int LOAD_TYPE_INITIAL = 0;
	private static final int LOAD_TYPE_MORE = 1;
	private static final int LOAD_TYPE_REFRESH = 2;
	
	/**
	 * Prefix of every shared message, read from preferences in onCreateView.
	 */
	private String bitlyLink = "";
	private String titleShare;
	/**
	 * Program id chosen from the search suggestions. While it is non-empty, the home list (type 1)
	 * loads that program through the store endpoint instead of the timeline endpoint.
	 */
	private String searchProgId = "";
	
	private SharedPreferences sharedPref;
	/**
	 * Puts every value into the arguments bundle, so a fragment re-created by the framework gets
	 * the same settings, which onCreate reads back.
	 */
	public static FragmentTimelineFeeds newInstance(int position, int timelineListType, String progId, int timelineFilterType, boolean isBottomFeedStrip) {
		FragmentTimelineFeeds fragment = new FragmentTimelineFeeds();
		Bundle args = new Bundle();
		args.putInt(BUNDLE_EXTRA_POSITION, position);
		args.putInt(BUNDLE_EXTRA_LIST_TYPE, timelineListType);
		args.putString(BUNDLE_EXTRA_PROG_ID, progId);
		args.putInt(BUNDLE_EXTRA_TIMELINE_FILTER_TYPE, timelineFilterType);
		args.putBoolean(BUNDLE_EXTRA_IS_BOTTOM_FEED_STRIP, isBottomFeedStrip);
		fragment.setArguments(args);	
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(TAG_LIFE_CYCLE, "onAttach called for position: "+position);
		// a retained instance is attached again to each new activity, without onCreate
		this.activity = (FragmentActivity) activity;
		if(appHomeActivities != null)
			appHomeActivities = (AppHomeActivities) activity;
	}
	
	/**
	 * Reads the settings from the arguments, lets saved state override each key it holds, and
	 * works out the top padding. On a retained instance this runs once per instance, not once per
	 * activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG_LIFE_CYCLE, "onCreate called for position: "+position);
		try {
			activity = getActivity();
			// These preferences hold the access token, the share prefix, the user name and image,
			// and the last seen timeline id used by the loader below.
			sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			Bundle args = getArguments();
			if(args != null) {
				position = args.getInt(BUNDLE_EXTRA_POSITION);
				timelineListType = args.getInt(BUNDLE_EXTRA_LIST_TYPE);
				progId = args.getString(BUNDLE_EXTRA_PROG_ID);
				timelineFilterType = args.getInt(BUNDLE_EXTRA_TIMELINE_FILTER_TYPE);
				isBottomFeedStrip = args.getBoolean(BUNDLE_EXTRA_IS_BOTTOM_FEED_STRIP);
			}
			setHasOptionsMenu(timelineListType == 1); // the program search of the home timeline
			try {
				// Only the home list casts its host to AppHomeActivities, for the new-feed tab
				// count. For other types the field stays null here, and the count updates below
				// are skipped.
				if(timelineListType == 1)
					appHomeActivities = (AppHomeActivities) getActivity();
			} catch(Exception e) {Log.e(TAG ,e);}
			// Saved values win over the arguments key by key. A key missing from the saved bundle
			// leaves the argument value in place.
			if(savedInstanceState != null) {
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_POSITION))
					position = savedInstanceState.getInt(BUNDLE_EXTRA_POSITION);
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_LIST_TYPE))
					timelineListType = savedInstanceState.getInt(BUNDLE_EXTRA_LIST_TYPE);
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_PROG_ID))
					progId = savedInstanceState.getString(BUNDLE_EXTRA_PROG_ID);
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_TIMELINE_FILTER_TYPE))
					timelineFilterType = savedInstanceState.getInt(BUNDLE_EXTRA_TIMELINE_FILTER_TYPE);
				if(savedInstanceState.containsKey(BUNDLE_EXTRA_IS_BOTTOM_FEED_STRIP))
					isBottomFeedStrip = savedInstanceState.getBoolean(BUNDLE_EXTRA_IS_BOTTOM_FEED_STRIP);
			}
			// Padding above the list is one bar height for type 6, which uses the standard
			// navigation mode, and two for every other type, which use tabs. For example, a
			// 56-pixel bar gives 56 or 112.
			actionBarHeight = Util.getActionBarHeight((ActionBarActivity) getActivity());
			if(timelineListType == 6)
				actionBarHeight = actionBarHeight * 1;
			else
				actionBarHeight = actionBarHeight * 2;
		}catch (Exception e) {
			Log.e(TAG ,"");
		}
	}

	/**
	 * Builds the views, picks the no-data text and filter value for the list type, sets up the
	 * chosen filter control and creates the adapter over arrFeeds. The first load starts later, in
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
			Log.e(TAG_LIFE_CYCLE, "onCreateView called for position: "+position);
		View view = inflater.inflate(R.layout.fragment_timeline_feeds, container, false);
		try {
			Typeface typeface = CustomFont.get(activity);
			progDataSource = new ProgDataSource(activity);
			titleShare = activity.getResources().getString(R.string.title_share_dialog);
			bitlyLink = sharedPref.getString("bitlyUrl", "");
			strNoPollOptionSel = getResources().getString(R.string.no_poll_option_selected);
			// filterValProgFeeds is both the filter segment of the store URL and the value the
			// spinner preselects. The home list starts with none.
			if(timelineListType == 1) {
				strNoData = getResources().getString(R.string.txt_no_feeds_timeline);
				filterValProgFeeds = "";
			} else if(timelineListType == 2) {
				strNoData = getResources().getString(R.string.txt_no_feeds_prog);
				filterValProgFeeds = FILTER_VAL_PROG_FEEDS_FEEDS;
			} else if(timelineListType == 3) {
				strNoData = getResources().getString(R.string.txt_no_videos_prog);
				filterValProgFeeds = FILTER_VAL_PROG_FEEDS_VIDEOS;
			} else if(timelineListType == 4) {
				strNoData = getResources().getString(R.string.txt_no_temples_prog);
				filterValProgFeeds = FILTER_VAL_PROG_FEEDS_TEMPLES;
			} else
				strNoData = getResources().getString(R.string.txt_no_feeds_default);
			strNoInternet = getResources().getString(R.string.no_data_internet);
			rlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);
			txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
			txtNoData.setTypeface(typeface);
			txtNoData.setText(strNoData);
			txtNoData.requestFocus();
			btnNoData = (Button) view.findViewById(R.id.btn_no_data);
			btnNoData.setTypeface(typeface);
			btnNoData.setOnClickListener(this);
			loaderFeeds = (ProgressBar) view.findViewById(R.id.pb_timeline_feeds);
			loaderMoreFeeds = (ProgressBar) view.findViewById(R.id.pb_more_timeline_feeds);
			// Emptied here because a retained instance still holds the old feeds when its view is
			// rebuilt. onActivityCreated loads them again.
			if(arrFeeds != null)
				arrFeeds.clear();
			lvFeeds = (ListView) view.findViewById(R.id.lv_timeline_feeds);
			lvFeeds.setItemsCanFocus(true);
			spinnerFeeds = (Spinner) view.findViewById(R.id.spinner_feeds_filter);
			rlSpinnerTop = (RelativeLayout) view.findViewById(R.id.rl_feeds_top);
			// Filter types 1 and 3 show the spinner in the top bar. Type 2 adds a date header as
			// the first row of the list. Any other value shows no filter.
			if (timelineFilterType == 1 || timelineFilterType == 3) {
				Log.e(TAG, "Search filter added");
				rlSpinnerTop.setVisibility(View.VISIBLE);
				spinnerFeeds.setVisibility(View.VISIBLE);
				spinnerAdapterFeeds = new FeedsSpinnerAdapter(activity, arrFiltersTimeline);
				spinnerFeeds.setAdapter(spinnerAdapterFeeds);
				// The touch only clears isInitialLoad. Returning false lets the spinner handle the
				// touch as usual.
				spinnerFeeds.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {
		            	isInitialLoad = false;
		                Log.e(TAG, "onTouch spinner called");
		                return false;
		            }
		        });
				// onItemSelected reloads only when the chosen value differs from
				// filterValProgFeeds. Selections made in code for the current value therefore
				// cause no second load.
				spinnerFeeds.setOnItemSelectedListener(this);
				// a retained fragment keeps its filters when its view is made again
				if(arrFiltersTimeline.isEmpty())
					getTimelineFiltersVolley();
				else
					selectTimelineFilter();
			} else if(timelineFilterType == 2) {
				Log.e(TAG, "Date filter added");
				spinnerFeeds.setVisibility(View.GONE);
				// As a header view, this row counts in the list's item total, which both onScroll
				// and isActionBarHideEnabled see.
				ViewGroup listHeaderFilter = (ViewGroup) inflater.inflate(R.layout.list_header_timeline_date_filter, lvFeeds, false);
				lvFeeds.addHeaderView(listHeaderFilter);
				btnDateFilter = (Button) listHeaderFilter.findViewById(R.id.btn_date_filter);
				btnDateFilter.setTypeface(typeface);
				btnDateFilter.setOnClickListener(this);
				imgDateClose = (ImageView) listHeaderFilter.findViewById(R.id.img_date_filter_close);
				imgDateClose.setOnClickListener(this);
				// The close icon stays hidden until setDate shows it.
				imgDateClose.setVisibility(View.GONE);
			} else {
				spinnerFeeds.setVisibility(View.GONE);
				rlSpinnerTop.setVisibility(View.GONE);
			}
			lvFeeds.setOnScrollListener(this);
			rlParent = (RelativeLayout)view.findViewById(R.id.rl_parent);
			// Pushes the content below the bar. onStart, setMenuVisibility and the gesture handler
			// restore or remove this padding as the bar shows and hides.
			rlParent.setPadding(0, actionBarHeight, 0, 0);
			((ObservableListView) lvFeeds).setScrollViewCallbacks(this);
			swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh_layout);
			swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#ed037c"), Color.parseColor("#c40053"), Color.parseColor("#51af50"));
			// A swipe reloads the first page without clearing arrFeeds first. A non-empty reply
			// then replaces the list content.
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {		
				public void onRefresh() {
					Log.e(TAG, "RefreshingNumber");
					getTimelineFeeds(LOAD_TYPE_REFRESH);
				}
			});
			// this is passed so the adapter can call the public TimelineActivities methods below,
			// and feedsFilterType gives it the starting filter.
			adapterFeeds = new TimelineFeedAdapter(getActivity(), this, arrFeeds, timelineListType, feedsFilterType, true);
			lvFeeds.setAdapter(adapterFeeds);
		} catch(Exception e) {
			Log.e(TAG ,"");
		}
		return view;
	}

	/**
	 * Keeps the instance across activity re-creation and loads the first page. Because this runs
	 * for each new activity, the list is fetched from the server again after every re-creation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG_LIFE_CYCLE, "onActivityCreated called for position: "+position);
		try {
			setRetainInstance(true);
			setupTimelineFeeds();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Saves the same five values as the arguments, so onCreate restores them. Feeds, filters, the
	 * search and the date are not put in the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG_LIFE_CYCLE, "onSaveInstance called for position: "+position);
		try {
			outState.putInt(BUNDLE_EXTRA_POSITION, position);
			outState.putInt(BUNDLE_EXTRA_LIST_TYPE, timelineListType);
			outState.putString(BUNDLE_EXTRA_PROG_ID, progId);
			outState.putInt(BUNDLE_EXTRA_TIMELINE_FILTER_TYPE, timelineFilterType);
			outState.putBoolean(BUNDLE_EXTRA_IS_BOTTOM_FEED_STRIP, isBottomFeedStrip);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Common restart point for retry, filter, date and search changes. Clearing here also empties
	 * the list when offline, where getTimelineFeeds skips its own clear.
	 */
	private void setupTimelineFeeds() {
		try {
			if(arrFeeds != null)
				arrFeeds.clear();
			getTimelineFeeds(LOAD_TYPE_INITIAL);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Asks for the next page when the top row is not first, no load is pending, more pages exist
	 * and the end is near. For example, 25 items with first visible 16 and 5 visible gives 25 − 5
	 * = 20 ≤ 21, so a page is requested. A list that fits on screen keeps firstVisibleItem at 0
	 * and never pages.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		try {
			if((firstVisibleItem > 0) && !loading && (totalItemCount - beforeThreshold <= (firstVisibleItem + visibleItemCount)) && isLoadMore) {
				getTimelineFeeds(LOAD_TYPE_MORE);
				Log.e(TAG, "Load more timeline feeds called");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	/**
	 * Restores the bar, which the gesture handler may have hidden, and hides the keyboard. Type 6
	 * gets standard mode and the other types get tabs while visible. Types other than 2 and 6 also
	 * get the drawer padding.
	 */
	public void onStart() {
		super.onStart();
		Log.e(TAG_LIFE_CYCLE, "onStart, "+position);
		try {
			// rlParent is set in onCreateView, so this block runs only once a view exists.
			if(rlParent != null) {
				ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
				if(timelineListType == 6) {
					System.out.println("The NAVIGATION_MODE_STANDARD bar");
					ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				} else {
					if(isFragVisible) {
						ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
						System.out.println("The NAVIGATION_MODE_STANDARD TABS bar");
					}
				}
				if((timelineListType != 2) && (timelineListType != 6))
					AppHome.adjustDrawerPadding(actionBarHeight);
				rlParent.setPadding(0, actionBarHeight, 0, 0);
				ab.show();
			}
			// The search suggestions, isFollowProgram and setFollowProgram all read
			// progDataSource, which is open from here until onStop.
			if(progDataSource != null)
				progDataSource.open();
			if(adapterFeeds != null)
				adapterFeeds.notifyDataSetChanged();
			try {
				InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				if(inputMethodManager != null) {
					View view = activity.getCurrentFocus();
					if(view != null)
						inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				} else
					Log.e(TAG, "InputMethodManager is null");
			} catch(Exception e) {
				Log.e(TAG, e);
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	public void onStop() {
		super.onStop();
		Log.e(TAG_LIFE_CYCLE, "onStop, "+position);
		try {
			if(progDataSource != null)
				progDataSource.close();
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Sets the no-data text to match the current connection.
	 */
	public void onResume() {
		super.onResume();
		Log.e(TAG_LIFE_CYCLE, "onResume, "+position);
		try {
			if(txtNoData != null)
				txtNoData.requestFocus();
			setNoDataText();
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	public void onPause() {
		super.onPause();
		try {
			Log.e(TAG_LIFE_CYCLE, "onPause, "+position);
			InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMgr != null) {
	        	View view = activity.getCurrentFocus();
				if(view != null)
					inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Turns on the loader for the load kind. Only INITIAL hides the list and the no-data view, and
	 * REFRESH leaves the loading flag as it is.
	 */
	private void onPreExecuteGetTimelineFeeds(int loadType) {
		try {
			if (loadType == LOAD_TYPE_MORE) {
				loading = true;
				if(loaderMoreFeeds != null)
					loaderMoreFeeds.setVisibility(View.VISIBLE);
			} else if(loadType == LOAD_TYPE_INITIAL) {
				loading = true;
				rlNoData.setVisibility(View.GONE);
				lvFeeds.setVisibility(View.GONE);
				if(loaderFeeds != null)
					loaderFeeds.setVisibility(View.VISIBLE);
			} else if(loadType == LOAD_TYPE_REFRESH)
				swipeRefreshLayout.setRefreshing(true);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Undoes the pre-execute step for the same load kind. Both the response path (in its finally)
	 * and the error path call it, so the loaders go off after any reply.
	 */
	private void onPostExecuteGetTimelineFeeds(int loadType) {
		try {
			if (loadType == LOAD_TYPE_MORE) {
				loading = false;
				if(loaderMoreFeeds != null)
					loaderMoreFeeds.setVisibility(View.GONE);
			} else if(loadType == LOAD_TYPE_INITIAL) {
				loading = false;
				if(loaderFeeds != null)
					loaderFeeds.setVisibility(View.GONE);
			} else if(loadType == LOAD_TYPE_REFRESH)
				swipeRefreshLayout.setRefreshing(false);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Builds the URL from the list type, search, date, filter and paging values, queues a tagged
	 * GET and merges the reply into arrFeeds. Offline, INITIAL shows the no-internet text, MORE
	 * shows a toast and REFRESH does nothing. None of these offline cases run the pre or post
	 * step, so loading keeps its value.
	 */
	private void getTimelineFeeds(final int loadType) {
		try {
			if (!InternetConnectivity.isInternetConnected(activity)) {
				Log.e(TAG, "getTimelineFeeds: internet not connected");
				if(loadType == LOAD_TYPE_INITIAL) {
					lvFeeds.setVisibility(View.GONE);
					rlNoData.setVisibility(View.VISIBLE);
					txtNoData.setText(strNoInternet);
				} else if(loadType == LOAD_TYPE_MORE)
					Util.showToastNoInternet(activity);
			} else {
				if (loadType == LOAD_TYPE_INITIAL) {
					if(arrFeeds != null)
						arrFeeds.clear();
				}
				onPreExecuteGetTimelineFeeds(loadType);
				// Token fallback used by every request in this class: the user token, then the
				// dummy token, then "-1".
				String userToken = Util.getUserTokenNew(getActivity());
				if (Util.isEmptyString(userToken)) {
					userToken = Util.getUserDummyTokenNew(getActivity());
					if (Util.isEmptyString(userToken))
						userToken = "-1";
				}
				String strUrl = "";
				int skip = 0;
				int limit = pageSize;
				// For the home timeline without a search, limit is sent as skip + pageSize − 1:
				// the first page is 0/24, and with 25 feeds loaded the next is 25/49. Other
				// endpoints get skip = loaded count and limit = pageSize, for example 25/25.
				if(timelineListType == 1 && Util.isEmptyString(searchProgId)) {
					skip = 0;
			 		limit = pageSize - 1;
			 		if(loadType == LOAD_TYPE_MORE && arrFeeds != null) {
						skip = arrFeeds.size();
						limit = (arrFeeds.size() + pageSize) - 1;
			 		}
				} else {
					if(loadType == LOAD_TYPE_MORE && arrFeeds != null)
						skip = arrFeeds.size();
				}
				
				// Type 1 without a search uses the timeline endpoint. Type 1 with a search, and
				// types 2 to 4, use the store endpoint with searchProgId or progId. There, the
				// default constant stands in for an empty date or filter, so no path segment is
				// blank. Type 6 uses the content stories endpoint.
				if(timelineListType == 1 && Util.isEmptyString(searchProgId))
					strUrl = "https://feeds.example/v1/api/" + "timeline/getTimeline" + "/" + userToken + "/"+ "29" + "/" + "1" + "/" + skip + "/" + limit;
				else if((timelineListType == 1) || (timelineListType == 2) || (timelineListType == 3)|| (timelineListType == 4))
					strUrl = "https://feeds.example/v1/api/" + "timeline/getStoreTimeline" + "/" + userToken + "/"+ "29" + "/" + (Util.isEmptyString(searchProgId) ? progId : searchProgId) +  "/"+ (Util.isEmptyString(strSelDate) ? Constants.API_DEFAULT_VALUE_STRING : strSelDate) + "/" + (Util.isEmptyString(filterValProgFeeds) ? Constants.API_DEFAULT_VALUE_STRING : filterValProgFeeds) +"/" + skip + "/" + limit;
				else if(timelineListType == 6)
					strUrl = "https://feeds.example/v1/api/" + "timeline/getContentStories" + "/" + userToken + "/"+ "29" + "/" + progId + "/" + skip + "/" + limit;
				
				Uri.Builder builder = Uri.parse(strUrl).buildUpon();
				Log.e(TAG, "Get Timeline Feeds Url: "+ builder.toString());
				final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonRes) {
						try {
							Log.e(TAG, "Get Timeline Feeds Response: " + jsonRes.toString());
							List<TimelineFeed> arrFeedsLocal = TimelineApi.parseGetTimelineFeeds(jsonRes);
							// A MORE page is appended. A page of fewer than pageSize items, for
							// example 12 of 25, or an empty page stops further paging.
							if (loadType == LOAD_TYPE_MORE) {
								if(arrFeedsLocal != null && arrFeedsLocal.size() > 0) {
									arrFeeds.addAll(arrFeedsLocal);
									adapterFeeds.notifyDataSetChanged();
									if(arrFeedsLocal.size() < pageSize)
										isLoadMore = false;
								} else {
									isLoadMore = false;
								}
							} else {
								// INITIAL and REFRESH replace the list with the new page and take
								// the banner content from the same reply. A full page of 25 turns
								// paging back on.
								if(arrFeedsLocal != null && arrFeedsLocal.size() > 0) {
									ArrayList<BannerContent> arrContentBanner = BannerContentApi.parseBannerContentList(jsonRes);
									
									arrFeeds.clear();
									arrFeeds.addAll(arrFeedsLocal);
									adapterFeeds.setBannerContentList(arrContentBanner);
									adapterFeeds.notifyDataSetChanged();
									lvFeeds.setVisibility(View.VISIBLE);
									rlNoData.setVisibility(View.GONE);
									if(arrFeedsLocal.size() < pageSize)
										isLoadMore = false;
									else
										isLoadMore = true;
									// New-feed tracking for the home list. While hidden, it counts
									// the feeds newer than the saved latestTimelineId and shows
									// that count on the host's tab. While visible, it saves the
									// first feed's id as the latest seen.
									if(timelineListType == 1) {
										try {
											if (!isFragVisible) {
												// frag is not visible, so show new timeline count in tab
												Log.e(TAG, "frag is not visible");
												if(appHomeActivities != null) {
													long prevFeedId = Util.parseLong(sharedPref.getString("latestTimelineId", ""));
													Log.e(TAG, "prev timeline id: "+ prevFeedId);
													int newCount = calculateNewTimelineCount(arrFeeds, prevFeedId);
													if (newCount < 1) {
														newCount = 0;
														Log.e(TAG, "No new Timeline feeds");
													}
													appHomeActivities.setTabNewCount(1, newCount, 10);
												}
											} else { // current frag is visible, so save id of most recent feed
												Log.e(TAG, "frag is visible");
												if(sharedPref != null) {
													if (arrFeeds != null && arrFeeds.size() > 0) {
														// commit() writes at once, so the id is stored
														// before a later load reads it back.
														sharedPref.edit().putString("latestTimelineId", arrFeeds.get(0).getId()).commit();
														Log.e(TAG, "latest timeline id set to : "+ arrFeeds.get(0).getId());
													} else
														Log.e(TAG, "arrFeeds is emptry or null");
												}
											}
										} catch(Exception e) {
											Log.e(TAG, e);
										}
									}
								} else {
									// the date filter in the list's header stays, to change or clear the date
									adapterFeeds.notifyDataSetChanged();
									lvFeeds.setVisibility(btnDateFilter != null ? View.VISIBLE : View.GONE);
									rlNoData.setVisibility(View.VISIBLE);
									txtNoData.setText(strNoData);
									isLoadMore = false;
								}
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						} finally {
							onPostExecuteGetTimelineFeeds(loadType);
						}
					}
				}, new Response.ErrorListener() {
					// Only a failed INITIAL load shows the no-data view and stops paging. A failed
					// MORE or REFRESH keeps the current list.
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Get Timeline Feeds Response Error: "+ error.getMessage());
						if(loadType == LOAD_TYPE_INITIAL) {
							lvFeeds.setVisibility(View.GONE);
							rlNoData.setVisibility(View.VISIBLE);
							txtNoData.setText(strNoData);
							isLoadMore = false;
						}
						onPostExecuteGetTimelineFeeds(loadType);
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
						return headers;
					}
				};
				// The tag lets onDestroy cancel the request. Requests queued without a tag are not
				// cancelled there.
				AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagTimelineFeeds");
			}  
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Counts the feeds ahead of the saved id. For example, ids 105, 104, 103 with prevFeedId 103
	 * give 2. If the id is not in the list, the loop runs to the end and returns the list size. A
	 * prevFeedId of 0 or less also returns the full size.
	 */
	private int calculateNewTimelineCount(ArrayList<TimelineFeed> arrFeeds, long prevFeedId) {
		int newCount = 0;
		try {
			if (arrFeeds != null) {
				if (prevFeedId > 0) {
					int prevIndex = 0;
					for (TimelineFeed feed : arrFeeds) {
						if(prevFeedId == Util.parseLong(feed.getId())) {
							break;
						}
						prevIndex++;
					}
					newCount = prevIndex;
				} else
					newCount = arrFeeds.size();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return newCount;
	}
	
	/**
	 * Cancels both tagged request groups, so their callbacks do not run after the fragment is
	 * destroyed. Like, answer, reply, rating and follow requests are untagged and still finish.
	 */
	public void onDestroy() {
		super.onDestroy();
		try {
			Log.e(TAG_LIFE_CYCLE, "onDestroy called");
			AppContext.getInstance().cancelPendingRequests("rTagTimelineFeeds");
			AppContext.getInstance().cancelPendingRequests("rTagTimelineActivities");
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * One click handler for the search close button, the retry button, the two feed filter
	 * buttons, the date button and the date clear icon.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				// Clearing the search reloads only when a program had been picked, which sends the
				// home list back to the timeline endpoint.
				case R.id.search_close_btn:
					try {
						searchView.setQuery("", false);
						if(!Util.isEmptyString(searchProgId)) {
							searchProgId = "";
							setupTimelineFeeds();
						}
					} catch(Exception e) {
						Log.e(TAG, e);
					}
					break;
				case R.id.btn_no_data:
					setupTimelineFeeds();
					break;
				// Each filter button acts only when the type changes: it passes the new type to
				// the adapter, swaps the selected and unselected styles, and reloads.
				case R.id.btn_filter_1:
					if(feedsFilterType != Constants.FEEDS_FILTER_TYPE_ALL) {
						FlurryAgent.logEvent("Filter ProgramVideos");
						feedsFilterType = Constants.FEEDS_FILTER_TYPE_ALL;
						if(adapterFeeds != null)
							adapterFeeds.setFeedsFilterType(feedsFilterType);
						btnFeedsFilter1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_feeds_sel));
						btnFeedsFilter1.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));
						btnFeedsFilter2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_feeds_unsel));
						btnFeedsFilter2.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));
						setupTimelineFeeds();
					}
					break;
				case R.id.btn_filter_2:
					if(feedsFilterType != Constants.FEEDS_FILTER_TYPE_EPISODES) {
						FlurryAgent.logEvent("Filter ProgramAllFeeds");
						feedsFilterType = Constants.FEEDS_FILTER_TYPE_EPISODES;
						if(adapterFeeds != null)
							adapterFeeds.setFeedsFilterType(feedsFilterType);
						btnFeedsFilter1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_feeds_unsel));
						btnFeedsFilter1.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));
						btnFeedsFilter2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_feeds_sel));
						btnFeedsFilter2.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));
						setupTimelineFeeds();
					}
					break;
				case R.id.btn_date_filter:
					// The picker gets this fragment as its DatePickerActivities along with the
					// current date, and it reports the choice through setDate.
					DialogFragment dialogFrag = DialogFragmentDatePicker.newInstance(this, strSelDate);
					dialogFrag.show(activity.getSupportFragmentManager(), "dialogTagDatePicker");
					break;
				// Clearing the date restores the hint text and reloads with the default date value
				// in the URL.
				case R.id.img_date_filter_close:
					strSelDate = "";
					imgDateClose.setVisibility(View.GONE);
					btnDateFilter.setText(getResources().getString(R.string.hint_date_filter));
					setupTimelineFeeds();
					break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Sends the like or unlike. The reply is only logged, because setLike has already changed the
	 * feed locally.
	 */
	private void setLikeVolley(String feedId, boolean isLike) {
		try {
			String userToken = Util.getUserTokenNew(getActivity());
			if(Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(getActivity());
				if(Util.isEmptyString(userToken))
					userToken = "-1";
			}
			String strUrl = "https://feeds.example/v1/api/" + "activity/setFeedLike"  + "/" + userToken + "/"+ feedId +"/"+ Util.getStrFromBool(isLike);
			Uri.Builder builder = Uri.parse(strUrl).buildUpon();
			Log.e(TAG, "Set Like Timeline Feed Url: "+ builder.toString());
			final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject jsonRes) {
					try{
						Log.e(TAG, "Set Like Timeline Feed Response: "+ jsonRes.toString());
					}catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Set Like Timeline Feed Response Error: "+ error.getMessage());
				}
			}){
				@Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            Map<String, String> headers = new HashMap<String, String>();
		            headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
		            return headers;
		        }
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Fetches a quiz and attaches the first quiz in the reply's data array to the feed with
	 * feedId. If that feed is no longer in the list, the result is dropped.
	 */
	private void getQuizVolley(final String feedId, String quizId) {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if(Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if(Util.isEmptyString(userToken))
					userToken = "-1";
			}
			String strUrl = "https://feeds.example/v1/api/" + "quiz/getQuiz"  + "/" + userToken + "/" + quizId;
			Uri.Builder builder = Uri.parse(strUrl).buildUpon();
			Log.e(TAG, "Get Quiz Url: "+ builder.toString());
			final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject jsonRes) {
					try{
						Log.e(TAG, "Get Quiz Response: "+ jsonRes.toString());
						JSONArray jsonArrQuizzes = jsonRes.getJSONArray("data");
						if(jsonArrQuizzes != null && jsonArrQuizzes.length() > 0) {
							JSONObject jsonQuiz = jsonArrQuizzes.getJSONObject(0);
							Quiz quizLocal = ChatRoomApi.getQuizFromJson(jsonQuiz);
							if(quizLocal != null) {
								TimelineFeed timelineFeed = getTimelineFeedById(feedId);
								if(timelineFeed != null) {
									timelineFeed.setQuiz(quizLocal);
									adapterFeeds.notifyDataSetChanged();
								}
							}
						}
					}catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Get Quiz Error: "+ error.getMessage());
				}
			}){
				@Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            Map<String, String> headers = new HashMap<String, String>();
		            headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
		            return headers;
		        }
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagTimelineActivities");
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Sends the chosen answer, with "-1" in place of an empty schedule id. A quiz that parses from
	 * the reply only triggers an adapter refresh.
	 */
	private void submitQuizAnswerVolley(String scheduleId, String quizId, int ansId) {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if(Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if(Util.isEmptyString(userToken))
					userToken = "-1";
			}
			String strUrl = "https://feeds.example/v1/api/" + "activity/setQuizAnswer" + "/" + userToken + "/"+ (Util.isEmptyString(scheduleId) ? "-1" : scheduleId) + "/" + quizId + "/" + ansId;
			Uri.Builder builder = Uri.parse(strUrl).buildUpon();
			Log.e(TAG, "Submit Timeline Quiz Url: "+ builder.toString());
			final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject jsonRes) {
					try{
						Log.e(TAG, "Submit Timeline Quiz Response: "+ jsonRes.toString());
						boolean isSuccess = false;
						JSONArray jsonArrQuizzes = jsonRes.getJSONArray("data");
						if(jsonArrQuizzes != null && jsonArrQuizzes.length() > 0) {
							JSONObject jsonQuiz = jsonArrQuizzes.getJSONObject(0);
							Quiz quiz = ChatRoomApi.getQuizFromJson(jsonQuiz);
							if(quiz != null)
								isSuccess = true;
						}
						if(isSuccess) {
							adapterFeeds.notifyDataSetChanged();
						}
					}catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Submit Timeline Quiz Error: "+ error.getMessage());
				}
			}){
				@Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            Map<String, String> headers = new HashMap<String, String>();
		            headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
		            return headers;
		        }
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Copies the vote counts, correct answer and submit count from the result into the caller's
	 * own quiz object. This happens only if that quiz has an answer and was submitted, and the
	 * adapter is refreshed either way.
	 */
	private void getQuizResultsVolley(final Quiz quiz) {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if(Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if(Util.isEmptyString(userToken))
					userToken = "-1";
			}
			String strUrl = "https://feeds.example/v1/api/" + "quiz/getQuizResult"  + "/" + userToken + "/" + quiz.getId();
			Uri.Builder builder = Uri.parse(strUrl).buildUpon();
			Log.e(TAG, "Get Timeline Quiz Result Url: "+ builder.toString());
			final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject jsonRes) {
					try{
						Log.e(TAG, "Get Timeline Quiz Result Response: "+ jsonRes.toString());
						// Only the first element of data is read. An empty array throws, the
						// exception is caught below, and the quiz is left unchanged.
						JSONObject jsonQuiz = jsonRes.getJSONArray("data").getJSONObject(0);
						Quiz quizResult = ChatRoomApi.getQuizFromJson(jsonQuiz);
						if(quiz != null && quiz.getAnswer() > 0 && quiz.isSubmit()) {
							quiz.setVotes(Util.parseInt(quizResult.getOpt1()), Util.parseInt(quizResult.getOpt2()), Util.parseInt(quizResult.getOpt3()), Util.parseInt(quizResult.getOpt4()));
							quiz.setTxtAnswer(quizResult.getOpt1());
							Log.e(TAG, quiz.getId() +"- Correct correct answer: ");
							quiz.setCorrectAnswer(quizResult.getAnswer());
							quiz.setSubmitCount(quizResult.getSubmitCount());
						}
						adapterFeeds.notifyDataSetChanged();
					}catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Get Timeline Quiz Result Error: "+ error.getMessage());
				}
			}){
				@Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            Map<String, String> headers = new HashMap<String, String>();
		            headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
		            return headers;
		        }
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagTimelineActivities");
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
		
	/**
	 * Without a user token it opens registration instead. Otherwise it sends the request and
	 * changes the feed at once: a like adds one, and an unlike subtracts one but never goes below
	 * zero, so 0 stays 0.
	 */
	public void setLike(String feedId, boolean isLike) {
		try {
			if(Util.isEmptyString(Util.getUserTokenNew(activity))) {
				Intent intent = new Intent(activity, RegisterHome.class);
				startActivity(intent);
			} else {
				if(lvFeeds != null) {
					TimelineFeed feed = getTimelineFeedById(feedId);
					setLikeVolley(feed.getId(), isLike);
					
					// update list
					long count = feed.getLikes();
					feed.setLike(isLike);
					if(isLike)
						feed.setLikes(count + 1);
					else {
						if(count > 0)
							feed.setLikes(count - 1);
					}
					adapterFeeds.notifyDataSetChanged();
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Removes any replies dialog already shown under the same tag before showing a new one. The
	 * transaction goes on the back stack, so back closes the dialog.
	 */
	public void showDialog(String feedId, String header, int feedType, int feedActivityType, String progName, String progId) {
		Log.e(TAG, "header: "+ header);
		try {
			final String dialogTag = "dialogTagTimelineReplies";
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
			if (prev != null) {
				ft.remove(prev);
				Log.e(TAG, "removed: "+ dialogTag);
			}
			ft.addToBackStack(null);
			DialogFragment newFragment = DialogFragmentTimelineFeedReplies.newInstance(this, feedId, header, timelineListType, feedType, feedActivityType, progName, progId);
			newFragment.show(ft, dialogTag);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * The message is the stored prefix alone, or the prefix, a space and strLink. A type from 1 to
	 * 5 only picks the analytics event. The shared text has its HTML stripped, and the chooser
	 * uses the share dialog title.
	 */
	public void shareFeed(int type, String strShare, String strLink) {
		try {
			String strMessage = bitlyLink;
			if (!Util.isEmptyString(strLink))
				strMessage = bitlyLink + " " + strLink;
			else
				strMessage = bitlyLink;
			if(type == 1)
				FlurryAgent.logEvent("Timeline Feed Share Text Click");
			else if(type == 2)
				FlurryAgent.logEvent("Timeline Feed Share Image Click");
			else if(type == 3)
				FlurryAgent.logEvent("Timeline Feed Share Video Click");
			else if(type == 4)
				FlurryAgent.logEvent("Timeline Feed Share Link Click");
			else if(type == 5)
				FlurryAgent.logEvent("Timeline Feed Share Ad Click");
			Intent intent = Util.getShareIntentFeeds(Util.getNoHTMLString(strShare), strMessage);
			if (intent != null)
				startActivity(Intent.createChooser(intent, titleShare));	
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Opens the likes page for this feed with the extras below.
	 */
	public void getLikedByList(String feedId) {
		try {
			Intent intent = new Intent(activity, LikesPage.class);
			intent.putExtra("listType", 2);
			intent.putExtra("ProgId", "1527");
			intent.putExtra("ScheduleId", "26296");
			intent.putExtra("FeedId", feedId);
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Sets the reply count of the feed with this id. Nothing happens before the view exists or
	 * when the id is not in the list.
	 */
	public void setReplyCount(String feedId, long count) {
		try {
			Log.e(TAG, "setReplies: feedId: "+ feedId +" , Replies: "+count);
			if(lvFeeds != null) {
				if(arrFeeds != null) {
					TimelineFeed feed = TimelineApi.getTimelineFeedById(arrFeeds, feedId);
					if(feed != null) {
						feed.setReplies(count);
						adapterFeeds.notifyDataSetChanged();
					}
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Returns the stored reply count, or 0 when the view is not built or the feed is not found.
	 */
	public long getReplyCount(String feedId) {
		try {
			Log.e(TAG, "getReplies: feedId: "+ feedId);
			if(lvFeeds != null) {
				if(arrFeeds != null) {
					TimelineFeed feed = TimelineApi.getTimelineFeedById(arrFeeds, feedId);
					if(feed != null)
						return feed.getReplies();
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
		return 0;
	}
	
	public void getQuizById(String feedId, String quizId) {
		Log.i(TAG, "getQuizById called");
		try {
			getQuizVolley(feedId, quizId);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Users without a token are sent to registration. With an answer chosen (getAnswer() > 0), it
	 * sends the answer, marks the quiz submitted before the reply arrives, hides the submit button
	 * and shows the result progress. With no answer chosen, it shows the no-option toast.
	 */
	public void submitQuizAnswer(Quiz quiz, View btnSubmit, View pbResult) {
		Log.e(TAG, "Submit Answer called");
		try {
			if(Util.isEmptyString(Util.getUserTokenNew(activity))) {
				Intent intent = new Intent(activity, RegisterHome.class);
				activity.startActivity(intent);
			} else {
				if(quiz != null && quiz.getAnswer() > 0) {
					submitQuizAnswerVolley(quiz.getScheduleId(), quiz.getId(), quiz.getAnswer());
					Log.e(TAG, "Answer submitted: "+quiz.getAnswer());
					quiz.setSubmit(true);
					if(btnSubmit != null)
						btnSubmit.setVisibility(View.GONE);
					if(pbResult != null)
						pbResult.setVisibility(View.VISIBLE);
				} else
					Util.showToast(activity, strNoPollOptionSel);
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * A null quiz is ignored.
	 */
	public void showResults(Quiz quiz) {
		if(quiz != null) {
			try {
				getQuizResultsVolley(quiz);
			} catch(Exception e) {
				Log.e(TAG, e);
			}
		}
	}
	
	public void submitRating(String feedId, int ratingVal) {
		try {
			submitRatingTimeline(feedId, ratingVal);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
		
	/**
	 * A blocked user sees the block message, and offline shows the no-internet dialog. Otherwise
	 * it builds the reply with the stored user name and image and the current time. It then adds
	 * one to the feed's reply count and marks feedback as submitted before the request is sent.
	 * The keyboard is hidden in every case.
	 */
	public void submitFeedback(String feedId, String strFeedback) {
		try {
			if(Util.isUserBlock(activity))
				Util.showUserBlockMessage(activity, "", "", true);
			else {
				if(InternetConnectivity.isInternetConnected(activity)) {
					TimelineReply reply = new TimelineReply(feedId, strFeedback);
					reply.setUserName(sharedPref.getString("user_name", ""));
					reply.setUserImage(sharedPref.getString("user_image", ""));
					try {
						Date dt = new Date();
						// A 12-hour clock with an AM/PM marker in the default locale, for example
						// 03:07 PM.
						SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
						String time = sdf.format(dt);
						reply.setTime(time);
					} catch(Exception e) {
						Log.e(TAG, e);
					}
					TimelineFeed timelineFeed = getTimelineFeedById(feedId);
					if(timelineFeed != null) {
						timelineFeed.setReplies(timelineFeed.getReplies() + 1); // increase the reply count
						timelineFeed.setFeedbackSubmit(true);
						adapterFeeds.notifyDataSetChanged();
					}
					addReplyTimeline(reply);
				} else {
					Util.showNoInternetDialog(activity);
				}
			}
			try {
				InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMgr != null)
					inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}catch (Exception e) {
				Log.e(TAG, e);
			}catch (Error e) {
				Log.e(TAG, e);
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Returns false whenever the lookup throws.
	 */
	public boolean isFollowProgram(String progId) {
		boolean isFollow = false;
		try {
			isFollow = progDataSource.isFollowProg(progId);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
		return isFollow;
	}
	
	/**
	 * Needs a connection and a user token. When the program is found in the local store, it
	 * updates the host's participation, sends the follow request by schedule id and sets the local
	 * follow flag without waiting for the reply. An unknown progId does nothing.
	 */
	public void setFollowProgram(String progId, boolean isFollow, boolean isShowNotification) {
		try {
			if(InternetConnectivity.isInternetConnected(activity)) {
				if(Util.isEmptyString(Util.getUserTokenNew(activity))) {
					Intent intent = new Intent(activity, RegisterHome.class);
					startActivity(intent);
				} else {
					Program prog = progDataSource.getProgramByProgId(progId);
					if(prog != null) {
						AppHome.setProgParticipation(isFollow, prog.getScheduleId());
						setFollowVolley(prog.getScheduleId(), isFollow, isShowNotification, prog.getName());
						progDataSource.updateFollow(progId, isFollow);
					}
				}
			} else
				Util.showToastNoInternet(activity);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Opens the program page for progId and asks it to load the program.
	 */
	public void openProgPage(String progId) {
		try {
			Intent intent = new Intent(activity, ProgHome.class);
			intent.putExtra("ProgId", progId);
			intent.putExtra("isLoadProg", true);
			startActivity(intent);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Linear search that returns the first feed whose id equals feedId, or null. A null feedId
	 * throws inside the try and also returns null.
	 */
	public TimelineFeed getTimelineFeedById(String feedId) {
		TimelineFeed timelineFeed = null;
		try {
			if(arrFeeds != null) {
				for(TimelineFeed feed : arrFeeds) {
					if (feedId.equals(feed.getId())) {
						timelineFeed = feed;
						break;
					}
				}
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
		return timelineFeed;
	}
	
	/**
	 * Marks the feed as loading and not loaded, then fetches its likes and replies. A parsed reply
	 * sets it loaded and clears loading.
	 */
	public void getUserActivityDetails(TimelineFeed timelineFeed) {
		try {
			timelineFeed.setLoading(true);
			timelineFeed.setLoaded(false);
			getUserActivityDetailsFromServer(timelineFeed);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Offline, nothing is requested, and the flags set by getUserActivityDetails stay as they are.
	 */
	private void getUserActivityDetailsFromServer(final TimelineFeed timelineFeed) {
		try {
			if (!InternetConnectivity.isInternetConnected(activity)) {
				Log.e(TAG, "getUserActivityDetailsFromServer: internet not connected");
			} else {
				String userToken = Util.getUserTokenNew(activity);
				if(Util.isEmptyString(userToken)) {
					userToken = Util.getUserDummyTokenNew(activity);
					if(Util.isEmptyString(userToken))
						userToken = "-1";
				}
				String strUrl = "https://feeds.example/v1/api/" + "timeline/getTimelineActivity"  + "/" + userToken + "/" + timelineFeed.getId();
				Uri.Builder builder = Uri.parse(strUrl).buildUpon();
				Log.e(TAG, "Timeline User Activities Request: "+ builder.toString());
				final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonRes) {
						try{
							Log.e(TAG, "Timeline User Activities Response: "+ jsonRes.toString());
							TimelineFeed feedAct = TimelineApi.parseFeedWithUserActivities(jsonRes);
							if(feedAct != null) {
								timelineFeed.setLike(feedAct.isLike());
								timelineFeed.setLikes(feedAct.getLikes());
								timelineFeed.setReplies(feedAct.getReplies());
								timelineFeed.setLoaded(true);
								timelineFeed.setLoading(false);
								adapterFeeds.notifyDataSetChanged();
							} else {
								Log.e(TAG, "");
							}
						}catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						try{
							Log.e(TAG, "Timeline User Activities Response Error: "+ error.getMessage());
						}catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				}){
					@Override
			        public Map<String, String> getHeaders() throws AuthFailureError {
			            Map<String, String> headers = new HashMap<String, String>();
			            headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
			            return headers;
			        }
				};
				// Uses the feeds tag, so onDestroy cancels this request too.
				AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagTimelineFeeds");
			}
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Sends the reply text URL-encoded as a path segment. The name, image and time set on the
	 * reply are not sent, and the reply from the server is only logged.
	 */
	private void addReplyTimeline(TimelineReply reply) {
		try {
			String userToken = Util.getUserTokenNew(getActivity());
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(getActivity());
				if (Util.isEmptyString(userToken))
					userToken = "-1";
			}
			String strUrl = "https://feeds.example/v1/api/" + "activity/setFeedReply" + "/" + userToken + "/" + reply.getFeedId() + "/" + Util.getURLEncodedString(reply.getMessage());
			Uri.Builder builder = Uri.parse(strUrl).buildUpon();
			Log.e(TAG, "Add Feedback Timeline Feed Url: " + builder.toString());
			final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject jsonRes) {
					try {
						Log.e(TAG, "Add Feedback Timeline Feed Response: "+ jsonRes.toString());
					} catch(Exception e) {
						Log.e(TAG, e);
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Add Feedback Timeline Feed Response Error: "+ error.getMessage());
				}
			}){
				@Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            Map<String, String> headers = new HashMap<String, String>();
		            headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
		            return headers;
		        }
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Sends the rating. When data.rating in the reply is not empty, that value is stored in the
	 * feed's link title, and the adapter is refreshed either way.
	 */
	private void submitRatingTimeline(final String feedId, int ratingVal) {
		try {
			String userToken = Util.getUserTokenNew(getActivity());
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(getActivity());
				if (Util.isEmptyString(userToken))
					userToken = "-1";
			}
			String strUrl = "https://feeds.example/v1/api/" + "activity/setFeedRating"  + "/" + userToken + "/"+ feedId +"/"+ ratingVal;
			Uri.Builder builder = Uri.parse(strUrl).buildUpon();
			Log.e(TAG, "Submit Rating Timeline Feed Url: "+ builder.toString());
			final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject jsonRes) {
					try{
						Log.e(TAG, "Submit Rating Timeline Feed Response: "+ jsonRes.toString());
						JSONObject jsonData = jsonRes.getJSONObject("data");
						String ratingResult = Util.getJsonString(jsonData,"rating");
						if(!Util.isEmptyString(ratingResult)) {
							TimelineFeed timelineFeed = getTimelineFeedById(feedId);
							if(timelineFeed != null) {
								timelineFeed.setLinkTitle(ratingResult);
							}
						}
						adapterFeeds.notifyDataSetChanged();
					}catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Submit Rating Timeline Feed Response Error: "+ error.getMessage());
				}
			}){
				@Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            Map<String, String> headers = new HashMap<String, String>();
		            headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
		            return headers;
		        }
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * The follow counts as successful when the reply's message starts with "1". Only then, and
	 * only for a follow with showNotification set, a long toast names the program.
	 */
	private void setFollowVolley(String scheduleId, final boolean isFollow, final boolean showNotification, final String progName) {
		try {
			String userToken = Util.getUserTokenNew(getActivity());
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(getActivity());
				if (Util.isEmptyString(userToken))
					userToken = "-1";
			}
			String strUrl = "https://feeds.example/v1/api/" + "activity/setProgramFollower"  + "/" + userToken + "/"+ scheduleId +"/"+ Util.getStrFromBool(isFollow);
			Uri.Builder builder = Uri.parse(strUrl).buildUpon();
			Log.e(TAG, "Set Follow Timeline Feed Url: "+ builder.toString());
			final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject jsonRes) {
					try{
						Log.e(TAG, "Set Follow Timeline Feed Response: "+ jsonRes.toString());
						boolean isSuccess = false;
						String strMsg = Util.getJsonString(jsonRes, "message");
						if(!Util.isEmptyString(strMsg)) {
							// The empty check above keeps substring(0, 1) from throwing on a
							// zero-length message.
							if("1".equalsIgnoreCase(strMsg.substring(0, 1)))
								isSuccess = true;
						}
						if(isSuccess) {
							if(isFollow) {
								if(showNotification) {
									String strToast = getResources().getString(R.string.alert_follow_toast);
									strToast = Util.getReplacedString(strToast, "progName", progName);
									Util.showToastLong(activity, strToast);
								}
							}
						}
					}catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Set Follow Timeline Feed Response Error: "+ error.getMessage());
				}
			}){
				@Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            Map<String, String> headers = new HashMap<String, String>();
		            headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
		            return headers;
		        }
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Runs only for the home list, because onCreate enables the options menu for type 1 alone. It
	 * wires up the search view used to pick a program.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_timeline_search, menu);
		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search_timeline));
		setupSearchView(searchView);
		setSearchViewListener();
	}
	
	/**
	 * Loads the spinner's filters for progId, replaces arrFiltersTimeline with them and then
	 * selects the current filter. The request uses the feeds tag.
	 */
	private void getTimelineFiltersVolley() {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if(Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if(Util.isEmptyString(userToken))
					userToken = "-1";
			}
			String strUrl = "https://feeds.example/v1/api/" + "timeline/getFilters" + "/" + userToken + "/" + "29" + "/" + progId;
			Log.e(TAG, "Get Timeline Filters Url: "+ strUrl);
			final JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, strUrl, null, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject jsonRes) {
					try{
						arrFiltersTimeline.clear();
						arrFiltersTimeline.addAll(TimelineApi.parseTimelineFilters(jsonRes));
						spinnerAdapterFeeds.notifyDataSetChanged();
						selectTimelineFilter();
					}catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}, new Response.ErrorListener() {
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, "Get Timeline Filters Error: "+ error.getMessage());
				}
			}){
				@Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            Map<String, String> headers = new HashMap<String, String>();
		            headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
		            return headers;
		        }
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagTimelineFeeds");
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	// shows the filter in use in the spinner
	private void selectTimelineFilter() {
		// The loop does not stop at a match, so with duplicate values the last one is selected.
		// With no match, the selection stays as it was.
		for(int i = 0; i < arrFiltersTimeline.size(); i++) {
			if(arrFiltersTimeline.get(i).getValue().equalsIgnoreCase(filterValProgFeeds))
				spinnerFeeds.setSelection(i);
		}
	}
	
	/**
	 * Restyles the search view's inner parts by their ids and shows suggestions after one typed
	 * character. The close button is routed to onClick.
	 */
	private void setupSearchView(SearchView searchView) {
		try {
			searchView.setQueryHint(getString(R.string.fragment_search_hint));
			View searchPlate = searchView.findViewById(R.id.search_plate);
			searchPlate.setBackgroundColor(getResources().getColor(R.color.search_back));
			
			// Set Search Icon
			ImageView searchIcon = (ImageView)searchView.findViewById(R.id.search_mag_icon);
			searchIcon.setImageResource(R.drawable.search_video);
			
			// Set Search Close Icon
			ImageView searchClose = (ImageView)searchView.findViewById(R.id.search_close_btn);
			searchClose.setImageResource(R.drawable.search_close);
			searchClose.setOnClickListener(this);
			// Set Search Text threshold and typeface
			AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
			searchText.setThreshold(1);
			searchText.setTypeface(typeface);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Typing a non-empty query refreshes the suggestions. Submitting only logs, so a program is
	 * chosen only by clicking a suggestion.
	 */
	private void setSearchViewListener() {
		try {
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				public boolean onQueryTextSubmit(String query) {
					Log.e(TAG, "search query: " + query);
					return true;
				}
	
				public boolean onQueryTextChange(String query) {
					if(query.length() > 0)
						updateSearchSuggestion(query);
					return true;
				}
			});
	
			searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
				public boolean onSuggestionSelect(int position) {
					Log.e(TAG, "onSuggestionSelect: " + position);
					return true;
				}
				
				// Reads every row's prog_id and name from the suggestion cursor into two lists,
				// then takes the one at the clicked position. That id becomes searchProgId, and
				// the list reloads from the store endpoint.
				public boolean onSuggestionClick(int position) {
					Log.e(TAG, "onSuggestionClick: " + position);
					if(mSearchSuggestionAdapter != null) {
						Cursor cursor = mSearchSuggestionAdapter.getCursor();
						if(cursor != null) {
							cursor.moveToFirst();
							ArrayList<String> arrShowId = new ArrayList<String>();
							ArrayList<String> arrShowName = new ArrayList<String>();
							int i = 0;
							while(!cursor.isAfterLast()) {
								int indexShowId = cursor.getColumnIndex("prog_id");
								int indexShowName = cursor.getColumnIndex("name");
								String showId = cursor.getString(indexShowId); 
								arrShowId.add(i, showId);
								String showName = cursor.getString(indexShowName);
								arrShowName.add(i, showName);
								i++;
								cursor.moveToNext();
							}
							// position indexes the cursor rows in the same order they were read
							// above.
							String showIdClicked = arrShowId.get(position);
							String showNameClicked = arrShowName.get(position);
							searchProgId = showIdClicked;
							searchView.setQuery(showNameClicked, false);
							setupTimelineFeeds();
							Log.e(TAG, "show ID: "+ showIdClicked);
						}
					}
					return true;
				}
			});
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Queries the local program store with the typed text. The first query creates the suggestion
	 * adapter, and later ones refill it with the new cursor.
	 */
	private void updateSearchSuggestion(String query) {
		try {
			String[] selectionArgs = { query };
			Log.e(TAG, selectionArgs[0]);
			Cursor cursor = progDataSource.getCursorShowsVideosSearch(selectionArgs);
			if (mSearchSuggestionAdapter == null) {
				mSearchSuggestionAdapter = new SearchSuggestionAdapter(getActivity(), cursor);
				searchView.setSuggestionsAdapter(mSearchSuggestionAdapter);
			} else {
				mSearchSuggestionAdapter.refill(getActivity(), cursor);
				searchView.setSuggestionsAdapter(mSearchSuggestionAdapter);
			}
		} catch(SQLException e) {
			Log.e(TAG, e);
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * The framework calls this with true when the fragment's menu should show and false when it
	 * should not. Here it also sets isFragVisible, which the load reply uses to choose between
	 * counting new feeds and saving the latest id.
	 */
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		try {
			if(visible) {
				isFragVisible = true;
				if(rlParent != null)
					rlParent.setPadding(0, actionBarHeight, 0, 0);
				Log.e(TAG_LIFE_CYCLE, "setMenuVisibility: visible, "+position);
				if(timelineListType == 1)
					FlurryAgent.logEvent("Tab Timeline");
				else if(timelineListType == 2)
					FlurryAgent.logEvent("Tab ProgramFeeds");
				else if(timelineListType == 3)
					FlurryAgent.logEvent("Tab ProgramVideos");
				else if(timelineListType == 4)
					FlurryAgent.logEvent("Tab ProgramTemples");
				
				// Reset most recent feed id
				if(timelineListType == 1) {
					if(sharedPref != null) {
						if (arrFeeds != null && arrFeeds.size() > 0) {
							sharedPref.edit().putString("latestTimelineId", arrFeeds.get(0).getId()).commit();
							Log.e(TAG, "setMenuVisibility: latest timeline id set to : "+ arrFeeds.get(0).getId());
						} else
							Log.e(TAG, "setMenuVisibility: arrFeeds is emptry or null");
					}
					// reset the tab count
					if(appHomeActivities != null)
						appHomeActivities.setTabNewCount(1, 0, 10);
				}
				
				try {
					if(adapterFeeds != null)
						adapterFeeds.notifyDataSetChanged();
				} catch(Exception e) {
					Log.e(TAG, e);
				}
				setNoDataText();
			} else {
				isFragVisible = false;
				Log.e(TAG_LIFE_CYCLE, "setMenuVisibility: hidden");
				try {
					if(activity != null) {
						InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (inputMgr != null) {
				        	View view = activity.getCurrentFocus();
							if(view != null)
								inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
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
	 * Chooses between the no-data and no-internet texts by the current connection. It does nothing
	 * until both the activity and the text view exist.
	 */
	private void setNoDataText() {
		try {
			if(activity != null && txtNoData != null) {
				if(InternetConnectivity.isInternetConnected(activity))
					txtNoData.setText(strNoData);
				else
					txtNoData.setText(strNoInternet);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Created in onCreateView, opened in onStart and closed in onStop.
	 */
	private ProgDataSource progDataSource;
	int actionBarHeight = 0;
	
	private Typeface typeface;
	
	/**
	 * Filter values put in the store URL for list types 2, 3 and 4.
	 */
	private final String FILTER_VAL_PROG_FEEDS_FEEDS = "feeds";
	private final String FILTER_VAL_PROG_FEEDS_VIDEOS = "videos";
	private final String FILTER_VAL_PROG_FEEDS_TEMPLES = "temples";
	private String filterValProgFeeds = "";
	/**
	 * Filters shown in the spinner, fetched from the server when empty. A retained instance reuses
	 * them when its view is rebuilt.
	 */
	private ArrayList<FilterTimeline> arrFiltersTimeline = new ArrayList<FilterTimeline>();
	private Spinner spinnerFeeds;
	private boolean isInitialLoad = true;
	
	/**
	 * True while the fragment's menu is visible; set in setMenuVisibility.
	 */
	private boolean isFragVisible = false;
	RelativeLayout rlParent;
	private RelativeLayout rlSpinnerTop;
	
	private Button btnFeedsFilter1 = null;
	private Button btnFeedsFilter2 = null;
	private String strNoData = "", strNoInternet = "", strNoPollOptionSel = "";
	
	// date filter
	private String strSelDate = "";
	private Button btnDateFilter = null;
	private ImageView imgDateClose = null;
	
	/**
	 * Reads the value of the picked filter. Picking the value already in use does nothing; any
	 * other value is stored and the list reloads.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			Log.e(TAG, "onItemSel called for pos: "+position);
			String filterVal = arrFiltersTimeline.get(position).getValue();
			if(!filterVal.equalsIgnoreCase(filterValProgFeeds)) {
				filterValProgFeeds = filterVal;
				setupTimelineFeeds();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * Date picker callback. It stores the yyyy-MM-dd date used in the URL, shows the close icon
	 * and displays the date as dd-MMM-yyyy, or as the raw text if that conversion is empty, then
	 * reloads. It needs the date header from filter type 2.
	 */
	public void setDate(String strSelDate) {
		this.strSelDate = strSelDate;
		Log.e(TAG, "setDate called");
		imgDateClose.setVisibility(View.VISIBLE);
		String strDisplay = Util.getStringFromDate(strSelDate, "yyyy-MM-dd", "dd-MMM-yyyy");
		if(Util.isEmptyString(strDisplay))
			strDisplay = strSelDate;
		btnDateFilter.setText(strDisplay);
		setupTimelineFeeds();
	}
	
	/**
	 * Lets the picker read the current date, which is empty when none is set.
	 */
	public String getDate() {
		Log.e(TAG, "getDate called");
		return strSelDate;
	}
	
	/**
	 * Passed to the adapter at creation and changed by the two filter buttons.
	 */
	private int feedsFilterType = Constants.FEEDS_FILTER_TYPE_ALL;
	
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {}

	public void onDownMotionEvent() {}

	/**
	 * An upward gesture hides the bar and drops the top padding, and for types other than 2 and 6
	 * the drawer padding too, but only when isActionBarHideEnabled allows it. A downward gesture
	 * shows the bar again with its navigation mode and both paddings.
	 */
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		ActionBar ab = ((ActionBarActivity)getActivity()).getSupportActionBar();
		try {
			if (scrollState == ScrollState.UP) {
				if (ab.isShowing() && isActionBarHideEnabled()){
					if (timelineListType != 2 && timelineListType != 6)
						AppHome.adjustDrawerPadding(0);
					rlParent.setPadding(0, 0, 0, 0);
					ab.hide();
					ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				}
			} else if (scrollState == ScrollState.DOWN) {
				if (!ab.isShowing()) {
					if (timelineListType == 6)
						ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					else
						ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					if (timelineListType != 2 && timelineListType != 6)
						AppHome.adjustDrawerPadding(actionBarHeight);
					rlParent.setPadding(0, actionBarHeight, 0, 0);
					ab.show();
				}
			}
		}catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns false when the last row is visible and its bottom lies within the list height plus
	 * actionBarHeight, and also when there is no list. For example, a height of 1000,
	 * actionBarHeight 112 and a last row bottom of 900 give 900 ≤ 1112, so hiding is refused.
	 */
	private boolean isActionBarHideEnabled() {
		boolean isListDataSufficient = false;
		try {
			if(lvFeeds != null) {
				int last = lvFeeds.getLastVisiblePosition();
				// getChildAt takes an index among the visible rows, hence last minus the first
				// visible position.
				if (last == lvFeeds.getCount() - 1) {
					if (lvFeeds.getChildAt(last - lvFeeds.getFirstVisiblePosition()).getBottom() <= (lvFeeds.getHeight() + actionBarHeight))
						return false;
				}
				isListDataSufficient = true;
			}
		}catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return isListDataSufficient;
	}
}
