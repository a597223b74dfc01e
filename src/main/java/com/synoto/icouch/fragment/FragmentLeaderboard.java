/*
 * Shows a leaderboard table fetched from a server, with up to two content banners described in the
 * same response. onCreateView binds the views and hides the banners, onActivityCreated adds the
 * column header row to the list and runs the first load, and onStart refreshes on every later
 * start. A successful list response sets the header columns, builds a new adapter, and then chains
 * a second request for the user's own position. That position is merged into the shared
 * leaderboardData list before the adapter is told to redraw. Banner taps open a story page, a view
 * intent or a web view, and banner displays and taps are reported to an activity endpoint. Every
 * request sends the stored access token as a header and a user token path segment that falls back
 * to a dummy token and then to "-1".
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.LeaderboardAdapter;
import com.synoto.icouch.api.BannerContentApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.BannerContent;
import com.synoto.icouch.bean.LeaderboardData;
import com.synoto.icouch.bean.LeaderboardRow;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.ContentStoryPage;
import com.garnenex.app.R;
import com.garnenex.app.WebViewActivity;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the share button, and onClick dispatches on the
 * clicked view's id.
 */
public class FragmentLeaderboard extends Fragment implements View.OnClickListener {

	private static final String TAG = "FragmentLeaderboard";
	/**
	 * Captured in onCreateView and used as the Context for preferences, tokens, intents, the
	 * adapter and the analytics SDK, so nothing that reads it may run before onCreateView.
	 */
	private Activity activity;
	/**
	 * Preference store read for the share link and message, the tracking flag and the access token
	 * sent with every request.
	 */
	private SharedPreferences sharedPref;

	/**
	 * Replaced with a new instance on each list response, while parseLeaderboardMyRowResponse
	 * writes the user's row into whichever instance is current when the position answer arrives.
	 */
	private LeaderboardData leaderboardData = new LeaderboardData();
	private ProgressBar loader;
	private TextView txtNoData;
	private Typeface typeface;
	private String  strNoData = "";
	/**
	 * Stays false until the first onStart, which only flips it, so the load started in
	 * onActivityCreated is not immediately repeated by a refresh.
	 */
	private boolean isOnCreate = false;

	private TextView txtHeader, txtHeaderCol1, txtHeaderCol2, txtHeaderCol3, txtHeaderCol4;
	private ListView lvLeaderboard;
	private Button btnShareLeaderboard;
	private LeaderboardAdapter adapterLeaderboard;
	private LinearLayout llLeaderboardContent;
	private LinearLayout llHeaderRow;

	/**
	 * Taken from the application singleton when the fragment is constructed; setupContentBanners
	 * skips image loading when this is null.
	 */
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	private RelativeLayout rlBanner1Top;
	private TextView txtBanner1Top;
	private NetworkImageViewFadeIn imgBanner1Top;
	private RelativeLayout rlBanner2Top, rlBanner2Bottom;
	private TextView txtBanner2Bottom, txtBanner2Top;
	private NetworkImageViewFadeIn imgBanner2Bottom, imgBanner2Top;
	private int screenWidth, imgWidthBanner1, imgWidthBanner2;
	/**
	 * Query suffixes appended to every banner image URL, built from the computed widths in
	 * onCreateView.
	 */
	private String resizeBanner1 = "", resizeBanner2 = "";

	public static FragmentLeaderboard newInstance() {
		return new FragmentLeaderboard();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays null if inflation itself throws, and that null is returned to the framework.
		View view = null;
		
		try {
			view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
			
			activity = getActivity();
			sharedPref = activity.getApplicationContext().getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			typeface= CustomFont.get(activity);
			
			screenWidth = Util.getScreenWidth(activity);

			// Both banners use the same width call, so their suffixes are equal; if the call
			// returned 540, both suffixes would be "?width=540".
			imgWidthBanner1 = Util.getElementWidth(screenWidth, 300);
			resizeBanner1  = "?width=" + imgWidthBanner1;

			imgWidthBanner2 = Util.getElementWidth(screenWidth, 300);
			resizeBanner2  = "?width=" + imgWidthBanner2;

			rlBanner1Top = (RelativeLayout) view.findViewById(R.id.rl_banner1_top);
			txtBanner1Top = (TextView) view.findViewById(R.id.txt_banner1_top);
			imgBanner1Top = (NetworkImageViewFadeIn) view.findViewById(R.id.img_banner1_top);

			rlBanner2Top = (RelativeLayout) view.findViewById(R.id.rl_banner2_top);
			txtBanner2Top = (TextView) view.findViewById(R.id.txt_banner2_top);
			imgBanner2Top = (NetworkImageViewFadeIn) view.findViewById(R.id.img_banner2_top);
			rlBanner2Bottom = (RelativeLayout) view.findViewById(R.id.rl_banner2_bottom);
			txtBanner2Bottom = (TextView) view.findViewById(R.id.txt_banner2_bottom);
			imgBanner2Bottom = (NetworkImageViewFadeIn) view.findViewById(R.id.img_banner2_bottom);
			
			// All banner slots start hidden, and only setupContentBanners shows them, after a
			// successful list response that carries banner data.
			rlBanner1Top.setVisibility(View.GONE);
			rlBanner2Top.setVisibility(View.GONE);
			rlBanner2Bottom.setVisibility(View.GONE);

			llLeaderboardContent = (LinearLayout) view.findViewById(R.id.ll_leaderbaord_content);

			strNoData = getResources().getString(R.string.txt_no_leaderboard);
			loader = (ProgressBar) view.findViewById(R.id.loader_leaderboard);
			txtNoData = (TextView) view.findViewById(R.id.txt_no_data);
			txtNoData.setTypeface(typeface);
			
			txtHeader = (TextView) view.findViewById(R.id.txt_header_leaderboard);
			txtHeader.setTypeface(typeface);
			btnShareLeaderboard = (Button) view.findViewById(R.id.btn_share_leaderboard);
			btnShareLeaderboard.setTypeface(typeface);
			btnShareLeaderboard.setOnClickListener(this);

			// The list gets its header row in onActivityCreated and its adapter only in the
			// response handlers.
			lvLeaderboard = (ListView) view.findViewById(R.id.lv_leaderboard);
		} catch(Exception e) {
			// Any failure here is logged and the partly wired view is still returned, so later
			// methods may find some fields unset.
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			Log.e(TAG, "onStart called");

			// The first start is covered by the load in onActivityCreated; later starts refresh
			if(isOnCreate)
				RefreshLeaderboard();
			else
				isOnCreate = true;

		} catch(Exception e) {
			Log.e(TAG, e);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Log.e(TAG, "onResume called");
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			Log.e(TAG, "onPause called");
		} catch(Exception e) {
			Log.e(TAG, e);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			Log.e(TAG, "onStop called");
		} catch(Exception e) {
			Log.e(TAG, e);
		}

	}

	/**
	 * Runs after onCreateView each time the view is created, so it uses the view fields bound
	 * there and starts the first load.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated called");

		try {
			// A retained instance keeps its fields, including isOnCreate, across configuration
			// changes, while the view and this method still run again and reload.
			setRetainInstance(true);
			
			// The header view is added here, before any setAdapter call in the response handlers,
			// so it sits above the rows of every adapter set later.
			View viewListHeader = activity.getLayoutInflater().inflate(R.layout.leaderboard_header_item, null);
			lvLeaderboard.addHeaderView(viewListHeader);
			// Kept as fields so each response can set the column titles, visibility and weights to
			// match the server's column list.
			llHeaderRow = (LinearLayout) viewListHeader.findViewById(R.id.ll_header_row);
			txtHeaderCol1 = (TextView) viewListHeader.findViewById(R.id.txt_header_col1);
			txtHeaderCol1.setTypeface(typeface);
			txtHeaderCol2 = (TextView) viewListHeader.findViewById(R.id.txt_header_col2);
			txtHeaderCol2.setTypeface(typeface);
			txtHeaderCol3 = (TextView) viewListHeader.findViewById(R.id.txt_header_col3);
			txtHeaderCol3.setTypeface(typeface);
			txtHeaderCol4 = (TextView) viewListHeader.findViewById(R.id.txt_header_col4);
			txtHeaderCol4.setTypeface(typeface);

			// First fetch; later refreshes come from onStart through RefreshLeaderboard.
			LoadLeaderboard();
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstance called");
	}

	@Override
	public void onClick(View view) {
		try {
			switch(view.getId()) {
			
			case R.id.btn_share_leaderboard:
				
				try{
					FlurryAgent.logEvent("Share Leaderboard Click");
					
					// A stored short link is preferred, and the app URL string resource is the
					// fallback when none is stored.
					String strLink = sharedPref.getString("bitlyUrl", "");
					String titleShare = getResources().getString(R.string.title_share_dialog);
					if (Util.isEmptyString(strLink)) {
						strLink = getResources().getString(R.string.appUrl);
					}
	
					// The share text comes from preferences and has HTML stripped before the share
					// intent is built; an empty stored message still produces a call.
					String strShare = sharedPref.getString("msgShareLeaderboard", "");
					
					Intent intent = Util.getShareIntentLeaderboard(Util.getNoHTMLString(strShare), strLink);
					// Util may return no intent, in which case no chooser opens, but the optional
					// tracking below still runs.
					if (intent != null) {
						startActivity(Intent.createChooser(intent, titleShare));
					}

					// The extra analytics event is sent only when the stored flag is true; it
					// defaults to false.
					if (sharedPref.getBoolean("isEventTrackingWizrocket", false)){
						trackLeaderboardShareEventWIZ();
					}
					
				} catch(Exception e) {
					Log.e(TAG, e);
				}
				
				break;
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		try {
			Log.e(TAG, "onActivityResult");
		} catch(Exception e) {
			Log.e(TAG, e);
		}

	}

	/**
	 * Full load: hides the content and the no-data text, shows the spinner, and queues a tagged
	 * GET whose handler fills the header row, the list, the title and the banners.
	 */
	private void LoadLeaderboard() {
		try {
			// Drops any still-queued request tagged rTagLeaderboard, which covers earlier full
			// loads and position requests, so a stale answer cannot overwrite this one.
			AppContext.getInstance().cancelPendingRequests("rTagLeaderboard");
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
		
		try {
			// Content stays hidden until a response with rows and column names makes it visible
			// again.
			llLeaderboardContent.setVisibility(View.GONE);
			txtNoData.setVisibility(View.GONE);
			if(loader != null)
				loader.setVisibility(View.VISIBLE);
	
			// Token fallback: the user token, else the dummy token, else "-1"; with both tokens
			// empty, the path segment becomes "-1".
			String userToken  = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.leaderboard.example/v1/api/leaderboard/getWinners/" + userToken + "/29";
			// No query parameters are added, so the builder yields the same string that was
			// parsed.
			Uri.Builder builder = Uri.parse(url).buildUpon();
			
			Log.e(TAG, "Get Leaderboard URL: " + builder.toString());

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObj) {
							try {
								Log.e(TAG, "Get Leaderboard URL Response: " + jsonObj.toString());
								// parseLeaderboardResponse returns an empty LeaderboardData rather
								// than null when "data" is missing, and that empty list leads to
								// the no-data branch.
								leaderboardData = parseLeaderboardResponse(jsonObj);
								if (leaderboardData != null && leaderboardData.getArrLeaderboard().size() > 0) {
									Log.e(TAG, "Leaderboard length: " + leaderboardData.getArrLeaderboard().size());

									String[] arrColNames = leaderboardData.getArrColNames();
									if (arrColNames != null && arrColNames.length > 0) {

										// Header layout by column count: each shown column gets
										// its title and a weight from integer resources, unused
										// columns are GONE, and the row's weight sum matches the
										// count. For example, three names show columns 1 to 3 with
										// weight_sum_cols_3 and hide column 4, while five or more
										// names show only the first four.
										if (arrColNames.length == 1) {
											llHeaderRow.setWeightSum(getResources().getInteger(R.integer.weight_sum_cols_1));
											
											txtHeaderCol1.setText(arrColNames[0]);
											txtHeaderCol1.setVisibility(View.VISIBLE);
											// The weight is changed on the existing layout params
											// object in place, and no new params are set on the
											// view.
											LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) txtHeaderCol1.getLayoutParams();
											llParams.weight =  getResources().getInteger(R.integer.weight_col_1);

											txtHeaderCol2.setVisibility(View.GONE);
											txtHeaderCol3.setVisibility(View.GONE);
											txtHeaderCol4.setVisibility(View.GONE);
										} else if (arrColNames.length == 2) {
											llHeaderRow.setWeightSum(getResources().getInteger(R.integer.weight_sum_cols_2));
											
											txtHeaderCol1.setText(arrColNames[0]);
											txtHeaderCol1.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) txtHeaderCol1.getLayoutParams();
											llParams.weight =  getResources().getInteger(R.integer.weight_col_1);
											
											txtHeaderCol2.setText(arrColNames[1]);
											txtHeaderCol2.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) txtHeaderCol2.getLayoutParams();
											llParams1.weight =  getResources().getInteger(R.integer.weight_col_2);

											txtHeaderCol3.setVisibility(View.GONE);
											txtHeaderCol4.setVisibility(View.GONE);
										} else if (arrColNames.length == 3) {
											llHeaderRow.setWeightSum(getResources().getInteger(R.integer.weight_sum_cols_3));
											
											txtHeaderCol1.setText(arrColNames[0]);
											txtHeaderCol1.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) txtHeaderCol1.getLayoutParams();
											llParams.weight =  getResources().getInteger(R.integer.weight_col_1);
											
											txtHeaderCol2.setText(arrColNames[1]);
											txtHeaderCol2.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) txtHeaderCol2.getLayoutParams();
											llParams1.weight =  getResources().getInteger(R.integer.weight_col_2);
											
											txtHeaderCol3.setText(arrColNames[2]);
											txtHeaderCol3.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams2 = (LinearLayout.LayoutParams) txtHeaderCol3.getLayoutParams();
											llParams2.weight =  getResources().getInteger(R.integer.weight_col_3);

											txtHeaderCol4.setVisibility(View.GONE);
										} else if (arrColNames.length >= 4) {
											llHeaderRow.setWeightSum(getResources().getInteger(R.integer.weight_sum_cols_4));
											
											txtHeaderCol1.setText(arrColNames[0]);
											txtHeaderCol1.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) txtHeaderCol1.getLayoutParams();
											llParams.weight =  getResources().getInteger(R.integer.weight_col_1);
											
											txtHeaderCol2.setText(arrColNames[1]);
											txtHeaderCol2.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) txtHeaderCol2.getLayoutParams();
											llParams1.weight =  getResources().getInteger(R.integer.weight_col_2);
											
											txtHeaderCol3.setText(arrColNames[2]);
											txtHeaderCol3.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams2 = (LinearLayout.LayoutParams) txtHeaderCol3.getLayoutParams();
											llParams2.weight =  getResources().getInteger(R.integer.weight_col_3);

											txtHeaderCol4.setText(arrColNames[3]);
											txtHeaderCol4.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams3 = (LinearLayout.LayoutParams) txtHeaderCol4.getLayoutParams();
											llParams3.weight =  getResources().getInteger(R.integer.weight_col_4);
										}

										// A new adapter is built for each response, passing the
										// column count so the rows lay out as many cells as the
										// header shows.
										adapterLeaderboard = new LeaderboardAdapter(activity, leaderboardData.getArrLeaderboard(), arrColNames.length);
										lvLeaderboard.setAdapter(adapterLeaderboard);
										
										// Reached only when column names were parsed; with rows
										// but no names, the content hidden earlier stays hidden
										// while the title and the position request still run.
										llLeaderboardContent.setVisibility(View.VISIBLE);
									}
									// The server message, unless blanked during parsing, is shown
									// as the title above the table.
									if(!Util.isEmptyString(leaderboardData.getHeader())) {
										txtHeader.setVisibility(View.VISIBLE);
										txtHeader.setText(leaderboardData.getHeader());
									} else {
										txtHeader.setVisibility(View.GONE);
									}

									// The position request is chained after every successful list
									// response.
									LoadMyLeaderboardPosition();
									
									if(leaderboardData.getBannerContent() != null)
										setupContentBanners(leaderboardData.getBannerContent());

								} else {
									// Empty-list case: the server message, if any, replaces the
									// default no-data text.
									txtNoData.setVisibility(View.VISIBLE);
									if(!Util.isEmptyString(leaderboardData.getHeader()))
										txtNoData.setText(leaderboardData.getHeader());
									else
										txtNoData.setText(getResources().getString(R.string.txt_no_leaderboard));
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							} catch(Error e) {
								Log.e(TAG, e);
							} finally {
								// The spinner is hidden even when parsing or view updates throw.
								if(loader != null)
									loader.setVisibility(View.GONE);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Get Leaderboard URL Response Error: " + error.getMessage());
							// On a network error only the spinner is hidden, so the content and
							// the no-data text both remain hidden.
							if(loader != null)
								loader.setVisibility(View.GONE);
						}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					// Sends an empty token value when none is stored.
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};
			// Tagged so the next LoadLeaderboard or LoadMyLeaderboardPosition can cancel it while
			// it is still pending.
			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagLeaderboard");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Refresh without a spinner: the current list stays visible until the answer arrives, and the
	 * no-data text and the content are switched from the result.
	 */
	private void RefreshLeaderboard() {
		try {
			String userToken  = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.leaderboard.example/v1/api/leaderboard/getWinners/" + userToken + "/29";
			Uri.Builder builder = Uri.parse(url).buildUpon();
			
			Log.e(TAG, "Get Leaderboard URL: " + builder.toString());

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObj) {
							try {
								Log.e(TAG, "Get Leaderboard URL Response: " + jsonObj.toString());
								leaderboardData = parseLeaderboardResponse(jsonObj);
								if (leaderboardData != null && leaderboardData.getArrLeaderboard().size() > 0) {
									Log.e(TAG, "Leaderboard length: " + leaderboardData.getArrLeaderboard().size());
									// Clears a no-data message left by an earlier empty answer.
									txtNoData.setVisibility(View.GONE);

									String[] arrColNames = leaderboardData.getArrColNames();
									if (arrColNames != null && arrColNames.length > 0) {

										if (arrColNames.length == 1) {
											llHeaderRow.setWeightSum(getResources().getInteger(R.integer.weight_sum_cols_1));
											
											txtHeaderCol1.setText(arrColNames[0]);
											txtHeaderCol1.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) txtHeaderCol1.getLayoutParams();
											llParams.weight =  getResources().getInteger(R.integer.weight_col_1);

											txtHeaderCol2.setVisibility(View.GONE);
											txtHeaderCol3.setVisibility(View.GONE);
											txtHeaderCol4.setVisibility(View.GONE);
										} else if (arrColNames.length == 2) {
											llHeaderRow.setWeightSum(getResources().getInteger(R.integer.weight_sum_cols_2));
											
											txtHeaderCol1.setText(arrColNames[0]);
											txtHeaderCol1.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) txtHeaderCol1.getLayoutParams();
											llParams.weight =  getResources().getInteger(R.integer.weight_col_1);
											
											txtHeaderCol2.setText(arrColNames[1]);
											txtHeaderCol2.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) txtHeaderCol2.getLayoutParams();
											llParams1.weight =  getResources().getInteger(R.integer.weight_col_2);

											txtHeaderCol3.setVisibility(View.GONE);
											txtHeaderCol4.setVisibility(View.GONE);
										} else if (arrColNames.length == 3) {
											llHeaderRow.setWeightSum(getResources().getInteger(R.integer.weight_sum_cols_3));
											
											txtHeaderCol1.setText(arrColNames[0]);
											txtHeaderCol1.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) txtHeaderCol1.getLayoutParams();
											llParams.weight =  getResources().getInteger(R.integer.weight_col_1);
											
											txtHeaderCol2.setText(arrColNames[1]);
											txtHeaderCol2.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) txtHeaderCol2.getLayoutParams();
											llParams1.weight =  getResources().getInteger(R.integer.weight_col_2);
											
											txtHeaderCol3.setText(arrColNames[2]);
											txtHeaderCol3.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams2 = (LinearLayout.LayoutParams) txtHeaderCol3.getLayoutParams();
											llParams2.weight =  getResources().getInteger(R.integer.weight_col_3);

											txtHeaderCol4.setVisibility(View.GONE);
										} else if (arrColNames.length >= 4) {
											llHeaderRow.setWeightSum(getResources().getInteger(R.integer.weight_sum_cols_4));
											
											txtHeaderCol1.setText(arrColNames[0]);
											txtHeaderCol1.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) txtHeaderCol1.getLayoutParams();
											llParams.weight =  getResources().getInteger(R.integer.weight_col_1);
											
											txtHeaderCol2.setText(arrColNames[1]);
											txtHeaderCol2.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) txtHeaderCol2.getLayoutParams();
											llParams1.weight =  getResources().getInteger(R.integer.weight_col_2);
											
											txtHeaderCol3.setText(arrColNames[2]);
											txtHeaderCol3.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams2 = (LinearLayout.LayoutParams) txtHeaderCol3.getLayoutParams();
											llParams2.weight =  getResources().getInteger(R.integer.weight_col_3);

											txtHeaderCol4.setText(arrColNames[3]);
											txtHeaderCol4.setVisibility(View.VISIBLE);
											LinearLayout.LayoutParams llParams3 = (LinearLayout.LayoutParams) txtHeaderCol4.getLayoutParams();
											llParams3.weight =  getResources().getInteger(R.integer.weight_col_4);
										}

										adapterLeaderboard = new LeaderboardAdapter(activity, leaderboardData.getArrLeaderboard(), arrColNames.length);
										lvLeaderboard.setAdapter(adapterLeaderboard);
										
										llLeaderboardContent.setVisibility(View.VISIBLE);
									}
									if(!Util.isEmptyString(leaderboardData.getHeader())) {
										txtHeader.setVisibility(View.VISIBLE);
										txtHeader.setText(leaderboardData.getHeader());
									} else {
										txtHeader.setVisibility(View.GONE);
									}

									LoadMyLeaderboardPosition();
									
									if(leaderboardData.getBannerContent() != null)
										setupContentBanners(leaderboardData.getBannerContent());
								} else {
									// Hides a list shown by an earlier answer before showing the
									// no-data message.
									llLeaderboardContent.setVisibility(View.GONE);
									txtNoData.setVisibility(View.VISIBLE);
									if(!Util.isEmptyString(leaderboardData.getHeader()))
										txtNoData.setText(leaderboardData.getHeader());
									else
										txtNoData.setText(getResources().getString(R.string.txt_no_leaderboard));
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							} catch(Error e) {
								Log.e(TAG, e);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On error the last shown state is left unchanged.
							Log.e(TAG, "Get Leaderboard URL Response Error: " + error.getMessage());
						}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};
			// Queued without a tag, so cancelPendingRequests("rTagLeaderboard") does not cancel a
			// refresh.
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Fetches the current user's row and merges it into the displayed list; it is called from both
	 * list response handlers.
	 */
	private void LoadMyLeaderboardPosition() {
		try {
			AppContext.getInstance().cancelPendingRequests("rTagLeaderboard");
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
		
		try {
			String userToken  = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			// Same path scheme as the list request, with the same token fallback and trailing
			// segment.
			String url = "https://api.leaderboard.example/v1/api/leaderboard/getUserPosition/" + userToken + "/29";
			Uri.Builder builder = Uri.parse(url).buildUpon();
			
			Log.e(TAG, "Get My Leaderboard Position URL: " + builder.toString());

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObj) {
							try {
								Log.e(TAG, "Get My Leaderboard Position URL Response: " + jsonObj.toString());
								// The parse marks or appends the user's row in leaderboardData's
								// list, and the adapter is then asked to redraw.
								parseLeaderboardMyRowResponse(jsonObj);
								adapterLeaderboard.notifyDataSetChanged();
							} catch (Exception e) {
								Log.e(TAG, e);
							} catch(Error e) {
								Log.e(TAG, e);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Get My Leaderboard Position URL Response Error: " + error.getMessage());
						}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagLeaderboard");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Builds rows from "data", the title from "message", the column names from "headers" and the
	 * banner from the whole object. A missing or non-array "data" makes getJSONArray throw into
	 * the outer catch, which skips every later step and returns the empty result.
	 */
	private LeaderboardData parseLeaderboardResponse(JSONObject jsonObj) {
		LeaderboardData leaderboardDataLocal = new LeaderboardData();
		
		if (jsonObj != null) {
			try {
					JSONArray arrData = jsonObj.getJSONArray("data");
					if (arrData != null) {
						for (int i = 0; i < arrData.length(); i++) {
							JSONObject jsonRow = arrData.getJSONObject(i);
							if (jsonRow != null) {
								// The "Token" value is kept raw as the row's user id, and every
								// shown field passes through getDisplayString.
								LeaderboardRow row = new LeaderboardRow(Util.getJsonString(jsonRow, "Token"),
										Util.getDisplayString(Util.getJsonString(jsonRow, "Sno")),
										Util.getDisplayString(Util.getJsonString(jsonRow, "Name")),
										Util.getDisplayString(Util.getJsonString(jsonRow, "Chats")),
										Util.getDisplayString(Util.getJsonString(jsonRow, "Points")));
								// A row is marked as the user's only when its id equals the real
								// user token; the dummy token is not compared.
								if (!Util.isEmptyString(row.getUserId()) && row.getUserId().equals(Util.getUserTokenNew(activity))) {
									row.setMine(true);
								}
								leaderboardDataLocal.getArrLeaderboard().add(row);
							}
						}
					} else {
						Log.e(TAG, "Leaderboard data array is null");
					}
					
				try{
					// A message equal to the skip string resource is stored as an empty title, so
					// no title is shown.
					String header = Util.getDisplayString(Util.getJsonString(jsonObj, "message"));
					if(!Util.isEmptyString(header)) {
						if (getResources().getString(R.string.txt_skip_leaderboard).equals(header))
							header = "";

						leaderboardDataLocal.setHeader(header);
					}	
				}catch(Exception e){
					Log.e(TAG,e);
				}

				try{
					// Each element must be an object with a "header" key;
					// [{"header":"Rank"},{"header":"Name"}] becomes ["Rank","Name"], which is two
					// columns. A missing array is logged, and the column names stay as
					// LeaderboardData sets them.
					JSONArray jsonArrCols = jsonObj.getJSONArray("headers");
					String[] arrCols = new String[jsonArrCols.length()];
					for (int i = 0; i < jsonArrCols.length(); i++) {
						arrCols[i] = Util.getDisplayString(Util.getJsonString(jsonArrCols.getJSONObject(i), "header"));
					}
					leaderboardDataLocal.setArrColNames(arrCols);
				}catch(Exception e){
					Log.e(TAG,e);
				}

				// Banner parsing is delegated, and a banner is stored only when one is returned.
				BannerContent bannerContent = BannerContentApi.parseBannerContentData(jsonObj);
				if (bannerContent != null) {
					leaderboardDataLocal.setBannerContent(bannerContent);
				}

			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return leaderboardDataLocal;
	}

	private void parseLeaderboardMyRowResponse(JSONObject jsonObj) {
		if (jsonObj != null) {
			try {
				// Only the first element of "user" is read; a missing or empty array throws, is
				// logged, and leaves the list untouched.
				JSONObject jsonUser = jsonObj.getJSONArray("user").getJSONObject(0);
					if (jsonUser != null) {
						LeaderboardRow userRow = new LeaderboardRow(Util.getJsonString(jsonUser, "Token"),
								Util.getDisplayString(Util.getJsonString(jsonUser, "Sno")),
								Util.getDisplayString(Util.getJsonString(jsonUser, "Name")),
								Util.getDisplayString(Util.getJsonString(jsonUser, "Chats")),
								Util.getDisplayString(Util.getJsonString(jsonUser, "Points")));
						userRow.setMine(true);
						// Stored as the data's user row and also merged into the list shown by the
						// adapter.
						leaderboardData.setUserRow(userRow);
						
						setLeaderboardMineRow(leaderboardData.getArrLeaderboard(), userRow);

					}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	// Marks the user's own row in the list, or appends it when the user is not listed
	private void setLeaderboardMineRow(List<LeaderboardRow> arrRows, LeaderboardRow userRow) {
		// The row is matched by user id, and only the first match is marked. A second position
		// answer for the same list finds the row appended earlier by its id, so the row is never
		// appended twice.
		if(arrRows != null && userRow != null) {
			boolean isSet = false;
			for(LeaderboardRow row : arrRows) {
				if(row.getUserId().equals(userRow.getUserId())) {
					isSet = true;
					row.setMine(true);
					break;
				}
			}
			
			if(!isSet)
				arrRows.add(userRow);
		}
	}

	/**
	 * Fills the top banner from the text1 and image1 fields, and fills the second banner from
	 * text2 and image2 into either the top or the bottom slot.
	 */
	private void setupContentBanners(BannerContent bannerContent) {
		try {
			if (bannerContent != null) {
				Log.e(TAG, "Content Banner enabled");
				// The top banner shows when either its text or its image is present, and each part
				// is then hidden on its own when empty.
				if(!Util.isEmptyString(bannerContent.getText1()) || !Util.isEmptyString(bannerContent.getImage1())) {
					Log.e(TAG, "Content Banner Top is shown");
					rlBanner1Top.setVisibility(View.VISIBLE);
					if(!Util.isEmptyString(bannerContent.getText1())) {
						Log.e(TAG, "Content Banner Top text is shown");
						txtBanner1Top.setVisibility(View.VISIBLE);
						txtBanner1Top.setText(bannerContent.getText1());
					} else {
						Log.e(TAG, "Content Banner Top text is hidden as text1 is empty");
						txtBanner1Top.setVisibility(View.GONE);
					}
					if(!Util.isEmptyString(bannerContent.getImage1())) {
						Log.e(TAG, "Content Banner Top image is shown");
						imgBanner1Top.setVisibility(View.VISIBLE);

						if(imageLoader != null) {
							try {
								String img = "";
								// Paths containing an http or https scheme are used as given; any
								// other path is prefixed with the streaming server URL. Either way
								// the width suffix is appended, e.g. "a.jpg" becomes the server
								// URL plus "a.jpg?width=540".
								if(bannerContent.getImage1().contains("http://") || bannerContent.getImage1().contains("https://"))
									img = bannerContent.getImage1() + resizeBanner1;
								else
									img = Util.getServerStreamingUrl(activity) + bannerContent.getImage1() + resizeBanner1;
								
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

					// Taps are handled only for a positive action type and are set on the whole
					// banner layout.
					if(bannerContent.getActionType1() > 0) {
						final BannerContent banner = bannerContent;
						rlBanner1Top.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startContentBannerAction(banner.getId(), banner.getActionType1(), banner.getActionVal1(), banner.getPageTitle(), 
										banner.getPageText1(), banner.getPageImage1(), banner.isBottomFeedStrip());
								// Each tap sends event 64 with the banner id, and each setup of a
								// visible top banner sends 63 below.
								registerTrackingEvent(64, banner.getId());
							}
						});
					}
					registerTrackingEvent(63, bannerContent.getId());
				} else {
					Log.e(TAG, "Content Banner Top is hidden as text1 and image1 is empty");
					rlBanner1Top.setVisibility(View.GONE);
				}
				
				// The second banner is hidden in both slots when it has neither text nor image.
				if(Util.isEmptyString(bannerContent.getText2()) && Util.isEmptyString(bannerContent.getImage2())) {
					Log.e(TAG, "Content Banner Bottom is hidden as text2 and image2 is empty");
					rlBanner2Top.setVisibility(View.GONE);
					rlBanner2Bottom.setVisibility(View.GONE);
				} else {
					TextView txtBannerBottom;
					NetworkImageViewFadeIn imgBannerBottom;
					RelativeLayout rlBannerBottom = null;
					Log.e(TAG, "Content Banner Bottom is shown");
				
					// A position of 1 places it in the top slot; any other value uses the bottom
					// slot, and the unused slot is hidden.
					if(bannerContent.getPosBanner2() == 1) {
						rlBannerBottom = rlBanner2Top;
						txtBannerBottom = txtBanner2Top;
						imgBannerBottom = imgBanner2Top;
						rlBanner2Bottom.setVisibility(View.GONE);
					} else  {
						rlBannerBottom = rlBanner2Bottom;
						txtBannerBottom = txtBanner2Bottom;
						imgBannerBottom = imgBanner2Bottom;
						rlBanner2Top.setVisibility(View.GONE);
					}
					if(rlBannerBottom != null) {
						Log.e(TAG, "Content Banner Bottom is shown");
						rlBannerBottom.setVisibility(View.VISIBLE);
						
						if(!Util.isEmptyString(bannerContent.getText2())) {
							Log.e(TAG, "Content Banner Bottom text is shown");
							txtBannerBottom.setVisibility(View.VISIBLE);
							txtBannerBottom.setText(bannerContent.getText2());
						} else {
							Log.e(TAG, "Content Banner Bottom text is hidden as text2 is empty");
							txtBannerBottom.setVisibility(View.GONE);
						}
						if(!Util.isEmptyString(bannerContent.getImage2())) {
							Log.e(TAG, "Content Banner Bottom image shown");
							imgBannerBottom.setVisibility(View.VISIBLE);
							if(imageLoader != null) {
								try {
									String img = "";
									if(bannerContent.getImage2().contains("http://") || bannerContent.getImage2().contains("https://"))
										img = bannerContent.getImage2() + resizeBanner2;
									else
										img = Util.getServerStreamingUrl(activity) + bannerContent.getImage2() + resizeBanner2;

									Log.e(TAG, "Banner Image Bottom: " + img);
									imgBannerBottom.setImageUrl(img, imageLoader);
								} catch (Exception e) {
									Log.e(TAG, e);
								}
							}
						} else {
							Log.e(TAG, "Content Banner Bottom image is hidden as image2 is empty");
							imgBannerBottom.setVisibility(View.GONE);
						}
						
						if(bannerContent.getActionType2() > 0) {
							final BannerContent banner = bannerContent;
							rlBannerBottom.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The second banner's tap uses its own action type and value
									// but the same page title, text and image fields as the top
									// banner.
									startContentBannerAction(banner.getId(), banner.getActionType2(), banner.getActionVal2(), banner.getPageTitle(), 
											banner.getPageText1(), banner.getPageImage1(), banner.isBottomFeedStrip());
									// Taps send event 66, and each setup of a visible second
									// banner sends 65 below.
									registerTrackingEvent(66, banner.getId());
								}
							});
						}
						registerTrackingEvent(65, bannerContent.getId());
					} else {
						Log.e(TAG, "Content Banner Bottom image hidden as rlBannerBottom is null");	
						rlBanner2Top.setVisibility(View.GONE);
						rlBanner2Bottom.setVisibility(View.GONE);
					}
				}			
			} else {
				Log.e(TAG, "Content Banner disabled as banner object is null");	
				rlBanner1Top.setVisibility(View.GONE);
				rlBanner2Top.setVisibility(View.GONE);
				rlBanner2Bottom.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
	
	/**
	 * Action 1 opens the story page and needs a banner id, action 2 opens the trimmed value with a
	 * view intent, and action 3 opens the value in the in-app web view; other types do nothing.
	 */
	private void startContentBannerAction(String bannerId, int bannerActionType, String bannerActionVal, 
			String pageTitle, String pageText1, String pageImage1, boolean isBottomFeedStrip) {
		try {
			if(bannerActionType == 1) {
				if(!Util.isEmptyString(bannerId)) {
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
			} else	if(bannerActionType == 2) {
				if(!Util.isEmptyString(bannerActionVal)) {
					// If no app can handle the URI, startActivity throws, and the catch below logs
					// the error.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerActionVal.trim()));
					activity.startActivity(intent);
				} else {
					Log.e(TAG, "Banner Action Value is empty");
				}	
			} else	if(bannerActionType == 3) {
				if(!Util.isEmptyString(bannerActionVal)) {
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
	 * Sends a GET whose path is the user token, the feed id and the event type; the response and
	 * any error are only logged. eventType is final because the anonymous listeners read it.
	 */
	private void registerTrackingEvent(final int eventType, String feedId) {
		try {
			String userToken  = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.leaderboard.example/v1/api/activity/setUserActivity/" + userToken +  "/" + feedId + "/" + eventType;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			
			Log.e(TAG, "Set Timeline Tracking Event Url: " + eventType + "- "  + builder.toString());
	
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Set Timeline Tracking Event Response: " + eventType + "- " + jsonRes.toString());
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
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};
			// Queued without a tag, so leaderboard cancellations leave tracking requests alone.
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch(Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Pushes one named event through the analytics SDK instance obtained for the activity.
	 */
	private void trackLeaderboardShareEventWIZ() {
		try {
            Log.e("WIZ Rocket", "trackEventWIZ Is called");

			WizRocketAPI wr = WizRocketAPI.getInstance(activity);
			wr.event.push("Leaderboard Shared");
		} catch(Exception e) {
			Log.e(TAG, e);
		}
	}
}
