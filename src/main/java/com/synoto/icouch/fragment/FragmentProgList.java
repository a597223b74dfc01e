/*
 * Shows a tab with a list of programs, filled at first from fragment arguments or saved state and
 * later from a Volley GET request. getStoreData builds the request URL from the user token, the
 * current filter and a stored app key. It passes the parsed response to processStoreData or
 * processMyProgsStoreData, which call refreshProgList or refreshMyProgList to update the static
 * arrProgData list and the static adapter that displays it. Taps go to onSelectListItem, which
 * either runs a banner action or opens the program screen; follow toggles update the item in
 * memory, the local database and the server. Scrolling up hides the action bar and removes the top
 * padding, and scrolling down restores both. Because the instance is retained, onAttach refreshes
 * the activity reference on every attach, while onCreate does not run again on recreation.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.ProgListAdapter;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.interfaces.AppHomeActivities;
import com.synoto.icouch.interfaces.ProgramActivities;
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
import com.garnenex.app.ContentStoryPage;
import com.garnenex.app.ProgHome;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;
import com.garnenex.app.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the no-data and filter buttons, as the ProgramActivities callback
 * target handed to the adapter, and as the scroll callback for the ObservableListView.
 */
public class FragmentProgList extends Fragment implements
		View.OnClickListener, ProgramActivities, ObservableScrollViewCallbacks {
	private static final String TAG = "FragmentProgList";

	// This is the Adapter being used to display the list's data
	private static ProgListAdapter adapterProgList;
	private ListView lvPrograms;
	private ProgressBar loader;
	private RelativeLayout rlNoData;
	private Button btnNoData;
	private TextView txtNoData;
	/**
	 * Set by setMenuVisibility and read in onStart to decide whether a hidden action bar must be
	 * shown again for this tab.
	 */
	private boolean isFragVisible = false;

	private ActionBarActivity activity;
	/**
	 * The item last tapped, set in onSelectListItem before it is sent to the next screen.
	 */
	private Program program;
	private SharedPreferences sharedPref;

	/**************************Volley****************************************/
	private static final int LOAD_TYPE_INITIAL = 1, LOAD_TYPE_REFRESH = 2;
	/**
	 * Both no-data texts stay empty until onCreateView loads them from resources.
	 */
	private String strNoInternet = "";
	private String strNoData = "";

	/**
	 * A template whose "progName" placeholder is replaced with the program name in
	 * FollowProgAsyncTask.onPostExecute.
	 */
	private String strAlertFollowToast;

	/**
	 * Static and public, so every instance and any outside code share one list. Refresh paths
	 * either change it in place and notify the adapter, or replace it and build a new adapter.
	 */
	public static ArrayList<Program> arrProgData = new ArrayList<Program>();

	private Typeface typeface;

	/**
	 * Its top padding is twice actionBarHeight while the action bar shows and 0 while the bar is
	 * hidden.
	 */
	RelativeLayout rlParent;
	int actionBarHeight = 0;

	/**
	 * When true, a header row with two filter buttons sits at list position 0, so every item index
	 * is one higher than its position in arrProgData.
	 */
	private boolean isFiltersVisible = false;
	private Button btnFilter1 = null;
	private Button btnFilter2 = null;
	private int FILTER_TYPE_ALL_PROGRAMS = 0;
	private int FILTER_TYPE_MY_PROGRAMS = 1;
	/**
	 * Decides which URL getStoreData requests, which parser handles the response, and whether
	 * refreshProgList accepts new data.
	 */
	private int filterType = FILTER_TYPE_ALL_PROGRAMS;

	/**
	 * The same key is used in the arguments and the saved state, so onCreate reads the flag the
	 * same way from both.
	 */
	private static final String BUNDLE_EXTRA_IS_FILTERS_VISIBLE = "isFiltersVisible";

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment; data arrives
	 * through newInstance arguments instead.
	 */
	public FragmentProgList() {
	}

	/**
	 * Packs the list and the filter flag into the arguments bundle under the keys that onCreate
	 * reads back.
	 */
	public static FragmentProgList newInstance(ArrayList<Program> arrProgData,
			AppHome appHomeObj, boolean isFiltersVisible) {
		FragmentProgList fragmentProgList = new FragmentProgList();
		Bundle args = new Bundle();
		args.putParcelableArrayList("com.garnenex.app.arrProgData", arrProgData);
		args.putBoolean(BUNDLE_EXTRA_IS_FILTERS_VISIBLE, isFiltersVisible);
		fragmentProgList.setArguments(args);
		return fragmentProgList;
	}

	private AppHomeActivities appHomeActivities;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// a retained instance is attached again to each new activity, without onCreate
		this.activity = (ActionBarActivity) activity;
		// The host activity must implement AppHomeActivities; otherwise this cast throws
		// ClassCastException, which is not caught here.
		appHomeActivities = (AppHomeActivities) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			activity = (ActionBarActivity) getActivity();
			typeface = CustomFont.get(activity);

			strAlertFollowToast = getResources().getString(R.string.alert_follow_toast);

			// Arguments are read first and saved state second, so a saved list or flag overrides
			// the one given to newInstance.
			Bundle args = getArguments();
			if (args != null) {
				// This assigns the static field, so the list seen by every other instance is
				// replaced too.
				arrProgData = args.getParcelableArrayList("com.garnenex.app.arrProgData");
				isFiltersVisible = args.getBoolean(BUNDLE_EXTRA_IS_FILTERS_VISIBLE);
			}
			if (savedInstanceState != null) {
				// Restore state members: Restore from saved instance state
				if (savedInstanceState.containsKey("com.garnenex.app.arrProgData")) {
					arrProgData = savedInstanceState.getParcelableArrayList("com.garnenex.app.arrProgData");	
				}
				if (savedInstanceState.containsKey(BUNDLE_EXTRA_IS_FILTERS_VISIBLE)) {
					isFiltersVisible = savedInstanceState.getBoolean(BUNDLE_EXTRA_IS_FILTERS_VISIBLE);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If inflating fails, the catch below logs the error and null is returned as the view.
		View view = null;
		try {
			view = inflater.inflate(R.layout.fragment_prog_list, container, false);

			// getStoreData and the request headers read sharedPref, so they depend on this view
			// having been created first.
			sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			strNoData = getResources().getString(R.string.no_data_programs);
			strNoInternet = getResources().getString(R.string.no_data_internet);

			btnNoData = (Button) view.findViewById(R.id.btn_no_data);
			btnNoData.setTypeface(typeface);
			btnNoData.setOnClickListener(this);
			txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
			txtNoData.setTypeface(typeface);
			rlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);
			rlNoData.setVisibility(View.GONE);

			loader = (ProgressBar) view.findViewById(R.id.loader);
			loader.setVisibility(View.GONE);

			lvPrograms = (ListView) view.findViewById(R.id.lv_programs);

			// The header is added before setAdapter is called further down, which older ListView
			// versions require.
			if (isFiltersVisible) {
				Log.e(TAG, "filters added");
				// The resource array needs at least two entries, one for each filter button.
				String[] arrFilters = getResources().getStringArray(R.array.arr_filters_prog_list);

				ViewGroup listHeaderFilter = (ViewGroup) inflater.inflate(R.layout.list_header_fragment_filters, lvPrograms, false);
				lvPrograms.addHeaderView(listHeaderFilter);

				btnFilter1 = (Button) listHeaderFilter.findViewById(R.id.btn_filter_1);
				btnFilter1.setTypeface(typeface);
				btnFilter1.setText(arrFilters[0]);
				btnFilter1.setOnClickListener(this);

				btnFilter2 = (Button) listHeaderFilter.findViewById(R.id.btn_filter_2);
				btnFilter2.setTypeface(typeface);
				btnFilter2.setText(arrFilters[1]);
				btnFilter2.setOnClickListener(this);

				// The initial highlight marks the first button, matching the default filterType of
				// all programs.
				btnFilter1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_sel));
				btnFilter1.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));

				btnFilter2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
				btnFilter2.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));
			}

			rlParent = (RelativeLayout) view.findViewById(R.id.rl_parent);

			actionBarHeight = Util.getActionBarHeight((ActionBarActivity) getActivity());
			rlParent.setPadding(0, actionBarHeight*2, 0, 0); 

			((ObservableListView)lvPrograms).setScrollViewCallbacks(this);
			
			swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_to_refresh_layout);
			// The refresh spinner cycles through these three colours.
			swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#ed037c"), 
					Color.parseColor("#c40053"), Color.parseColor("#51af50"));
			swipeRefreshLayout.setOnRefreshListener(   
					new SwipeRefreshLayout.OnRefreshListener() {
						@Override  
						public void onRefresh() {   
							Log.e(TAG, "RefreshingNumber");

							// A pull refresh keeps the list on screen and shows only the swipe
							// spinner, unlike an initial load, which swaps the list for the
							// loader.
							getStoreData(LOAD_TYPE_REFRESH);
						}
					}
					);

			// No request is made here: the list comes only from arguments or saved state, and when
			// it is empty the no-data panel offers a button that starts a load.
			if (arrProgData != null && arrProgData.size() > 0) {
				Log.i(TAG, "Chat rooms list size: " + arrProgData.size());
				lvPrograms.setVisibility(View.VISIBLE);
				rlNoData.setVisibility(View.GONE);

				// The adapter receives this fragment and the host callbacks; later refreshes
				// change arrProgData and call notifyDataSetChanged on this adapter.
				adapterProgList = new ProgListAdapter(activity, this, arrProgData, appHomeActivities);
				lvPrograms.setAdapter(adapterProgList);
				lvPrograms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// the filter header takes the first list position
						if (isFiltersVisible) {
							position--;
						}
						onSelectListItem(position);
					}
				});
			} else {
				// The message depends on connectivity at the moment the view is built.
				rlNoData.setVisibility(View.VISIBLE);
				if (InternetConnectivity.isInternetConnected(activity)) {
					txtNoData.setText(strNoData);
				} else {
					txtNoData.setText(strNoInternet);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");

		try {
			// retain this fragment
			this.setRetainInstance(true);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstance called");

		try {
			// Only the list and the filter-header flag are saved; filterType is not, so a
			// re-created fragment starts on all programs again.
			outState.putParcelableArrayList("com.garnenex.app.arrProgData", arrProgData);
			outState.putBoolean(BUNDLE_EXTRA_IS_FILTERS_VISIBLE, isFiltersVisible);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View view) {
		try {
			// The no-data button reloads with the current filter. The filter buttons act only when
			// the selection actually changes, so tapping the active filter sends no request.
			switch (view.getId()) {
			case R.id.btn_no_data:
				getStoreData(LOAD_TYPE_INITIAL);
				break;
			case R.id.btn_filter_1:
				if (filterType != FILTER_TYPE_ALL_PROGRAMS) {
					FlurryAgent.logEvent("Filter All Programs");
					filterType = FILTER_TYPE_ALL_PROGRAMS;

					btnFilter1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_sel));
					btnFilter1.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));

					btnFilter2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
					btnFilter2.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));

					// A filter change uses the initial load type, so the list hides and the loader
					// shows until the response arrives.
					getStoreData(LOAD_TYPE_INITIAL);
				}
				break;
			case R.id.btn_filter_2:
				if (filterType != FILTER_TYPE_MY_PROGRAMS) {
					FlurryAgent.logEvent("Filter Favorites Programs");
					filterType = FILTER_TYPE_MY_PROGRAMS;

					btnFilter1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_unsel));
					btnFilter1.setTextColor(getResources().getColor(R.color.txt_btn_fragment_unsel));
					
					btnFilter2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fragment_sel));
					btnFilter2.setTextColor(getResources().getColor(R.color.txt_btn_fragment_sel));

					getStoreData(LOAD_TYPE_INITIAL);
				}
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Needs internet and a user token; without a token it only opens the registration screen and
	 * changes nothing. Otherwise it updates the in-memory item, redraws the list, starts the
	 * server call, and records the follow in the local database.
	 */
	@Override
	public void setFollowProgram(final Context context,
			final String progId, final String scheduleId,
			final boolean isFollow, final boolean isShowNotification) {
		try {
			if (InternetConnectivity.isInternetConnected(activity)) {
				if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
					Intent intent = new Intent(activity, RegisterHome.class);
					startActivity(intent);
				} else {
					// The in-memory item is found by schedule id, while the database row further
					// down is updated by progId.
					Program prog = Util.getProgDataByScheduleId(arrProgData, scheduleId);
					if (prog != null) {
						boolean isParticipation = prog.isParticipation();
						// Participation is flipped from its current value rather than set from
						// isFollow, so the two agree only when the caller passes the opposite of
						// the current state.
						isParticipation = !isParticipation;

						prog.setParticipation(isParticipation);

						// The count never drops below 0: a count of 5 becomes 6 on follow and 4 on
						// unfollow, a count of 0 stays 0 on unfollow, and a negative count becomes
						// 1 on follow.
						if (isFollow) {
							if (prog.getPartCount() > 0) {
								prog.setPartCount(prog.getPartCount() + 1);
							} else {
								prog.setPartCount(1);
							}
						} else {
							if (prog.getPartCount() > 0) {
								prog.setPartCount(prog.getPartCount() - 1);
							} else {
								prog.setPartCount(0);
							}
						}

						if (adapterProgList != null) {
							adapterProgList.notifyDataSetChanged();
						}

						// The three strings must stay in this order (schedule id, follow flag,
						// notification flag), because doInBackground and onPostExecute read them
						// by index.
						new FollowProgAsyncTask().execute(scheduleId,
								Util.getStrFromBool(isFollow), Util.getStrFromBool(isShowNotification));
					}

					// The database update runs even when no list item matched the schedule id.
					ProgDataSource progDataSource = new ProgDataSource(activity);
					progDataSource.open();
					progDataSource.updateFollow(progId, isFollow);
					progDataSource.close();
				}
			} else {
				Util.showToastNoInternet(activity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * isSuccess is written in doInBackground and read in onPostExecute. It stays false if the API
	 * call throws.
	 */
	private class FollowProgAsyncTask extends AsyncTask<String, Void, String[]> {
		private boolean isSuccess;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(String... param) {
			// The parameters are echoed back so onPostExecute knows which program and flags the
			// call was for. If fewer than three are passed, the exception is caught, the missing
			// slots stay null and isSuccess stays false.
			String[] result = new String[3];
			try {
				result[0] = param[0];
				result[1] = param[1];
				result[2] = param[2];

				/****************select program at background*******************/
				isSuccess = ProgramApi.setParticipation(activity, param[0], param[1]);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				if (result != null) {
					if (isSuccess) {
						// Falls back to the word "this" when the program is no longer in the list
						// or has an empty name.
						String progName = "this";
						Program prog = Util.getProgDataByScheduleId(arrProgData, result[0]);
						if (prog != null) {
							if (!Util.isEmptyString(prog.getName())) {
								progName = prog.getName();
							}
						}
						// The confirmation toast shows only when both the follow flag and the
						// notification flag are true, so a successful unfollow is silent.
						if (Util.getBoolFromStr(result[1]) && Util.getBoolFromStr(result[2])) {
							String strToast = Util.getReplacedString(strAlertFollowToast, "progName", progName);
							Util.showToastLong(activity, strToast);
						}
					} else {
						Util.showToast(activity, "Plz. try again");
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/**
	 * The position is expected to be already corrected for the filter header. Tapping the header
	 * gives -1, so get throws, the catch logs it, and nothing opens.
	 */
	@Override
	public void onSelectListItem(int position) {
		try {		
			program = arrProgData.get(position);

			/************Set Banner State Action Code****************/
			if (program.getAdBannerType() > 0) {
				if (program.getAdBannerType() == 3) {
					if (program.getBannerContent() != null) {
						/**********************Banner data set************************/
						startContentBannerAction(program.getBannerContent().getId(), program.getBannerContent().getActionType1(),
								program.getBannerContent().getActionVal1(), program.getBannerContent().getPageTitle(),
								program.getBannerContent().getPageText1(), program.getBannerContent().getPageImage1(),
								program.getBannerContent().isBottomFeedStrip());
						/********************set Tracking analytics Code******************/
						registerTrackingEvent(64, program.getBannerContent().getId());
					}
				}
			} else {
				// Both the tapped program and the whole list are sent to the program screen.
				Intent intent = new Intent(activity, ProgHome.class);
				intent.putExtra("com.garnenex.app.ChildData", program);
				intent.putParcelableArrayListExtra("com.garnenex.app.arrProgData", arrProgData);
				startActivity(intent);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Lets other classes redraw the list. Before any adapter exists the call throws
	 * NullPointerException, which is caught and logged.
	 */
	public static void notifyProgListAdapter() {
		try {		
			adapterProgList.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Log.e(TAG, "onResume called");
			
			// arrProgData is static and public, so it may have changed while the fragment was in
			// the background; the rows are redrawn from its current contents.
			if (adapterProgList != null) {
				try {
					adapterProgList.notifyDataSetChanged();
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			// setNoDataText changes only the message text, not whether the panel is visible.
			setNoDataText();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Ignores null or empty input, leaving the current rows in place. A new adapter is built when
	 * there is no list or the view never got an adapter; otherwise the shared list is refilled in
	 * place.
	 */
	public void refreshProgList(ArrayList<Program> arrActiveProgsLocal) {
		try {
			Log.e(TAG, "refreshProgList called");
			
			if (filterType == FILTER_TYPE_ALL_PROGRAMS) {
				if (arrActiveProgsLocal != null && arrActiveProgsLocal.size() > 0) {
					// getAdapter() is null when onCreateView found no data and never attached one.
					if (arrProgData == null || lvPrograms.getAdapter() == null) {
						arrProgData = new ArrayList<Program>();
						arrProgData.addAll(arrActiveProgsLocal);

						adapterProgList = new ProgListAdapter(activity, this, arrProgData, appHomeActivities);
						lvPrograms.setAdapter(adapterProgList);
						lvPrograms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Same header offset as in onCreateView: with filters shown,
								// position 1 maps to list index 0.
								onSelectListItem(isFiltersVisible ? position - 1 : position);
							}
						});
					} else {
						arrProgData.clear();
						arrProgData.addAll(arrActiveProgsLocal);
						if (adapterProgList != null) {
							adapterProgList.notifyDataSetChanged();
						}
					}
					Log.e(TAG, "refreshProgList: ProgList Refreshed");
				}
			} else {
				// While "my programs" is selected, all-program data is dropped so it cannot
				// replace the filtered rows.
				Log.e(TAG, "refreshProgList: ProgList Refresh ignored as All shows not selected");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Same as refreshProgList but with no filter check, for responses to the "my programs"
	 * request.
	 */
	public void refreshMyProgList(ArrayList<Program> arrActiveProgsLocal) {
		try {
			Log.e(TAG, "refreshProgList called");
			
			if (arrActiveProgsLocal != null && arrActiveProgsLocal.size() > 0) {
				if (arrProgData == null || lvPrograms.getAdapter() == null) {
					arrProgData = new ArrayList<Program>();
					arrProgData.addAll(arrActiveProgsLocal);

					adapterProgList = new ProgListAdapter(activity, this, arrProgData, appHomeActivities);
					lvPrograms.setAdapter(adapterProgList);
					lvPrograms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							onSelectListItem(isFiltersVisible ? position - 1 : position);
						}
					});
				} else {
					arrProgData.clear();
					arrProgData.addAll(arrActiveProgsLocal);
					if (adapterProgList != null) {
						adapterProgList.notifyDataSetChanged();
					}
				}
				Log.e(TAG, "refreshProgList: ProgList Refreshed");
			} else {
				Log.e(TAG, "refreshProgList: ProgList Refresh ignored as All shows not selected");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * The pager calls this when the tab is shown or hidden, and it may do so before onCreateView.
	 * In that case rlParent is null, the padding call throws, and the outer catch skips the rest
	 * of the visible branch after isFragVisible is set.
	 */
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		try {
			if (visible) {
				isFragVisible = true;
				rlParent.setPadding(0, actionBarHeight*2, 0, 0); 
				
				Log.e(TAG, "setMenuVisibility: visible");
				FlurryAgent.logEvent("Tab ProgramList");
				
				try {
					if (adapterProgList != null) {
						adapterProgList.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
				setNoDataText();
			} else {
				isFragVisible = false;
				Log.e(TAG, "setMenuVisibility: hidden");
				
				// Hides the soft keyboard when the tab leaves view, if a view in the activity
				// currently has focus.
				try {
					if (activity != null) {
						InputMethodManager inputMgr =
								(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (inputMgr != null) {
							View view = activity.getCurrentFocus();
							if (view != null) {
								inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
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

	/**********************************Volley Data*******************************************/
	private void getStoreData(final int loadType) {
		try {
			if (InternetConnectivity.isInternetConnected(activity)) {
				if (loadType == LOAD_TYPE_INITIAL) {
					lvPrograms.setVisibility(View.GONE);
					rlNoData.setVisibility(View.GONE);
					if (loader != null) {
						loader.setVisibility(View.VISIBLE);
					}
				} else if (loadType == LOAD_TYPE_REFRESH) {
					swipeRefreshLayout.setRefreshing(true);
					loader.setVisibility(View.GONE);
				}

				// Falls back from the user token to the dummy token, and then to "-1", so the URL
				// always has a token segment.
				String userToken = Util.getUserTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = Util.getUserDummyTokenNew(activity);
					if (Util.isEmptyString(userToken)) {
						userToken = "-1";
					}
				}

				String url = null;
				String appStoreFileType = "29";
				// "My programs" differs only by a minus sign before the file-type segment: for
				// token abc the path ends ".../abc/-29/key" instead of ".../abc/29/key".
				if (filterType == FILTER_TYPE_MY_PROGRAMS) {
					String minusForMyProgs = "-";
					url = "https://api.backend.example/v1/api/store/getStore/" + userToken + "/"
							+ minusForMyProgs + appStoreFileType + "/" +  sharedPref.getString("spAppKeyId", Constants.API_DEFAULT_VALUE_STRING);					
				} else {
					url = "https://api.backend.example/v1/api/store/getStore/" + userToken + "/"
							+ appStoreFileType + "/" +  sharedPref.getString("spAppKeyId", Constants.API_DEFAULT_VALUE_STRING);
				}
				final Uri.Builder builder = Uri.parse(url).buildUpon();
				Log.e(TAG, "Get App Store Data Url: " + builder.toString());

				JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
						builder.toString(), null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonRes) {
								try {
									Log.e(TAG, "Get App Store Data Response: " + jsonRes.toString());
									ArrayList<Program> arrAllProgsLocal = null;

									// filterType is read when the response arrives, not when the
									// request was sent, so switching filters mid-request parses
									// the reply with the new filter.
									if (filterType == FILTER_TYPE_MY_PROGRAMS) {
										arrAllProgsLocal = ProgramApi.parseProgramListResponse(jsonRes);
										processMyProgsStoreData(arrAllProgsLocal);
									} else {
										arrAllProgsLocal = ProgramApi.parseStoreData(activity, jsonRes);
										processStoreData(arrAllProgsLocal);
									}
								} catch (Exception e) {
									Log.e(TAG, e);
								} finally {
									if (loadType == LOAD_TYPE_INITIAL) {
										if (loader != null) {
											loader.setVisibility(View.GONE);
										}
									} else if (loadType == LOAD_TYPE_REFRESH) {
										swipeRefreshLayout.setRefreshing(false);
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e(TAG, "Get App Store Data Response Error: " + error.getMessage());
								// Every error, whatever the filter, goes to processStoreData with
								// null, which empties the list and shows the no-data message.
								processStoreData(null);

								if (loadType == LOAD_TYPE_INITIAL) {
									if (loader != null) {
										loader.setVisibility(View.GONE);
									}
								} else if (loadType == LOAD_TYPE_REFRESH) {
									swipeRefreshLayout.setRefreshing(false);
								}
							}
						}) {
					@Override  
					public Map<String, String> getHeaders() throws AuthFailureError { 
						HashMap<String, String> headers = new HashMap<String, String>();
						// Sends the stored access token, or an empty header value if none is
						// saved.
						headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));

						return headers;
					}
				};
				// Set the tag on the request.
				AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagAppHome");
			} else {
				// With no internet only the panel and its message change; the list's visibility is
				// left as it was.
				Log.e(TAG, "getStoreData: internet not connected");
				rlNoData.setVisibility(View.VISIBLE);
				txtNoData.setText(strNoInternet);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Handles all-programs responses: the database receives the full list, including inactive
	 * programs, and the screen receives only the active ones.
	 */
	private void processStoreData(ArrayList<Program> arrAllProgsLocal) {
		try {
			if (arrAllProgsLocal != null && arrAllProgsLocal.size() > 0) {
				Log.e(TAG, "All Programs list size: " + arrAllProgsLocal.size());

				ProgDataSource showDataSource = new ProgDataSource(activity);
				showDataSource.open();
				// Deleting before adding makes the table mirror the latest non-empty response; an
				// empty or failed response leaves the table untouched.
				showDataSource.deleteAllPrograms();
				showDataSource.addAllPrograms(arrAllProgsLocal);
				showDataSource.close();

				ArrayList<Program> arrActiveProgs = ProgramApi.getActiveProgramsOnly(arrAllProgsLocal);
				if (arrActiveProgs != null
						&& arrActiveProgs.size() > 0) {
					Log.e("ActiveProgListSize", "Active Programs list size: " + arrActiveProgs.size());

					// Error is caught as well as Exception, so a failure while rebuilding the list
					// still lets the visibility updates below run.
					try {
						refreshProgList(arrActiveProgs);
					} catch (Exception e) {
						Log.e(TAG, e);
					} catch (Error e) {
						Log.e(TAG, e);
					}

					lvPrograms.setVisibility(View.VISIBLE);
					rlNoData.setVisibility(View.GONE);
				} else {
					Log.e(TAG, "Active Program list is null or empty");
					if (arrProgData != null && adapterProgList != null) {
						arrProgData.clear();
						adapterProgList.notifyDataSetChanged();
					}
					// The empty list stays visible, with the no-data panel shown over it.
					lvPrograms.setVisibility(View.VISIBLE);

					rlNoData.setVisibility(View.VISIBLE);
					txtNoData.setText(strNoData);
				}
			} else {
				Log.e(TAG, "All Program list is null or empty");
				if (arrProgData != null && adapterProgList != null) {
					arrProgData.clear();
					adapterProgList.notifyDataSetChanged();
				}
				lvPrograms.setVisibility(View.VISIBLE);

				rlNoData.setVisibility(View.VISIBLE);
				txtNoData.setText(strNoData);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Same flow as processStoreData, except that the local database is not written, so it keeps
	 * the last all-programs data.
	 */
	private void processMyProgsStoreData(ArrayList<Program> arrAllProgsLocal) {
		try {
			if (arrAllProgsLocal != null && arrAllProgsLocal.size() > 0) {
				Log.e(TAG, "All Programs list size: " + arrAllProgsLocal.size());

				ArrayList<Program> arrActiveProgs = ProgramApi.getActiveProgramsOnly(arrAllProgsLocal);
				if (arrActiveProgs != null
						&& arrActiveProgs.size() > 0) {
					Log.e("ActiveProgListSize", "Active Programs list size: " + arrActiveProgs.size());

					try {
						refreshMyProgList(arrActiveProgs);
					} catch (Exception e) {
						Log.e(TAG, e);
					} catch (Error e) {
						Log.e(TAG, e);
					}

					lvPrograms.setVisibility(View.VISIBLE);
					rlNoData.setVisibility(View.GONE);
				} else {
					Log.e(TAG, "Active Program list is null or empty");
					if (arrProgData != null && adapterProgList != null) {
						arrProgData.clear();
						adapterProgList.notifyDataSetChanged();
					}
					lvPrograms.setVisibility(View.VISIBLE);

					rlNoData.setVisibility(View.VISIBLE);
					txtNoData.setText(strNoData);
				}
			} else {
				Log.e(TAG, "All Program list is null or empty");
				if (arrProgData != null && adapterProgList != null) {
					arrProgData.clear();
					adapterProgList.notifyDataSetChanged();
				}
				lvPrograms.setVisibility(View.VISIBLE);

				rlNoData.setVisibility(View.VISIBLE);
				txtNoData.setText(strNoData);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void setNoDataText() {
		try {
			// Returns early before the view exists, when txtNoData is still null.
			if (activity == null || txtNoData == null) {
				return;
			}
			if (InternetConnectivity.isInternetConnected(activity)) {
				txtNoData.setText(strNoData);
			} else {
				txtNoData.setText(strNoInternet);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {		
			// If this tab is visible and the action bar was hidden by scrolling, for example
			// before another activity was opened, the bar and the padding are restored on return.
			if (rlParent != null && isFragVisible)
			{
				ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
				if(!ab.isShowing())
				{
					AppHome.adjustDrawerPadding(actionBarHeight*2);
					System.out.println("The actionBarHeight is : " + actionBarHeight);
					rlParent.setPadding(0, actionBarHeight*2, 0, 0); 
					ab.show();
					ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		Log.e(TAG, "onStart called");
	}

	/**
	 * Required by ObservableScrollViewCallbacks; only the up-or-cancel callback is used.
	 */
	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
	}

	@Override
	public void onDownMotionEvent() {
	}

	/**
	 * Hides the bar on an upward scroll only when the list has more content than fits on screen,
	 * and shows it again on a downward scroll. The drawer padding and the list padding change
	 * together with the bar.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
		
		try {
			if (scrollState == ScrollState.UP) {
				if (ab.isShowing()) {
					if (isActionBarHideEnabled()) {
						AppHome.adjustDrawerPadding(0);
						rlParent.setPadding(0, 0, 0, 0); 
						ab.hide();
						ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					}
				}
			} else if (scrollState == ScrollState.DOWN) {
				if (!ab.isShowing()) {
					AppHome.adjustDrawerPadding(actionBarHeight*2);
					rlParent.setPadding(0, actionBarHeight*2, 0, 0); 
					ab.show();
					ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Returns false when the last row is fully visible within the list height plus twice
	 * actionBarHeight. Example: with actionBarHeight 56, a list height of 800 and a last-row
	 * bottom of 900, 900 ≤ 912 gives false and the bar stays. An empty list gives last = -1 =
	 * getCount() - 1, getChildAt returns null, and the caught exception also yields false.
	 */
	private boolean isActionBarHideEnabled() {
		boolean isListDataSufficient = false;
		try {
			if (lvPrograms != null) {
				int last = lvPrograms.getLastVisiblePosition();
				if (last == lvPrograms.getCount() - 1
						&& lvPrograms.getChildAt(last - lvPrograms.getFirstVisiblePosition()).getBottom() <= lvPrograms.getHeight() + actionBarHeight*2) {
					isListDataSufficient = false;
				} else {
					isListDataSufficient = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return isListDataSufficient;
	}

	/**
	 * Type 1 opens the story page with the banner id and page fields. Type 2 opens the trimmed
	 * value through ACTION_VIEW. Type 3 opens the untrimmed value in the in-app web view. Any
	 * other type does nothing, and a missing handler for the intent throws an exception that the
	 * catch logs.
	 */
	private void startContentBannerAction(String bannerId, int bannerActionType, String bannerActionVal,
			String pageTitle, String pageText1, String pageImage1, boolean isBottomFeedStrip) {
		try {	
			if (bannerActionType == 1) {
				if (!Util.isEmptyString(bannerId)) {
					Intent intent = new Intent(activity,
							ContentStoryPage.class);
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
				if (!Util.isEmptyString(bannerActionVal)) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(bannerActionVal.trim()));
					activity.startActivity(intent);
				} else {
					Log.e(TAG, "Banner Action Value is empty");
				}
			} else if (bannerActionType == 3) {
				if (!Util.isEmptyString(bannerActionVal)) {
					Intent intent = new Intent(activity,
							WebViewActivity.class);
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
	 * Sends one tracking request and only logs the reply or the error. It uses the same token
	 * fallback as getStoreData, and the request is queued without a tag.
	 */
	private void registerTrackingEvent(final int eventType, final String updateId) {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}

			String url = "https://api.backend.example/v1/api/activity/setUserActivity/" + userToken + "/"
					+ updateId + "/" + eventType;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Set Timeline Tracking Event Url: " + eventType + "- " + builder.toString());

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
					builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Set Timeline Tracking Event Response: " + eventType + "- " +  jsonRes.toString());
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Set Timeline Tracking Event Error: " + eventType + "- " + error.getMessage());
						}
					}) {
				@Override  
				public Map<String, String> getHeaders() throws AuthFailureError { 
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));

					return headers;
				}
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}
}
