/*
 * Shows a feed item's replies in a dialog, loads them from the backend in pages of pageSize, and
 * lets the signed-in user post a new reply. onCreateView wires the views and starts the first page
 * load. The load-more button then asks for older pages, which are put in front of the list. A
 * posted reply is sent to the server and added to the list and the reply count straight away,
 * without waiting for the server's answer. The loading and isLoadMore flags, set by the request
 * callbacks and read by onScroll, decide when the load-more button may show.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.TimelineReplyAdapter;
import com.synoto.icouch.api.TimelineApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.TimelineReply;
import com.synoto.icouch.interfaces.TimelineActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogFragmentTimelineFeedReplies extends DialogFragment implements
		OnScrollListener, View.OnClickListener {

	private static final String TAG = "DialogFragmentTimelineFeedReplies";

	/**
	 * Argument keys: newInstance puts each value under these keys and onCreate reads them back, so
	 * the values survive when the system recreates the dialog.
	 */
	private static final String BUNDLE_EXTRA_FEED_ID = "feedId";
	private static final String BUNDLE_EXTRA_HEADER = "header";
	private static final String BUNDLE_EXTRA_LIST_TYPE = "listType";
	private static final String BUNDLE_EXTRA_FEED_TYPE = "feedType";
	private static final String BUNDLE_EXTRA_FEED_ACTIVITY_TYPE = "feedActivityType";
	private static final String BUNDLE_EXTRA_PROG_NAME = "progName";
	private static final String BUNDLE_EXTRA_PROG_ID = "progId";

	/**
	 * Selects the paging offset, the spinner and how results merge: initial replaces the list,
	 * more prepends to it.
	 */
	private static final int LOAD_TYPE_INITIAL = 0;
	private static final int LOAD_TYPE_MORE = 1;

	private ListView lvReplies;
	private ProgressBar loader;
	private ProgressBar loaderMore;
	private Button btnLoadMore;
	private String feedId = "";
	private String header = "";
	/**
	 * Used both as the page size in the request path and as the threshold for "a full page came
	 * back, so more may exist".
	 */
	private int pageSize = 20;
	/**
	 * Starts true so the load-more button stays hidden until the first response or error resets it
	 * in onPostExecuteGetReplies.
	 */
	private boolean loading = true;
	/**
	 * Becomes false once a page returns fewer than pageSize replies, or none; nothing here sets it
	 * back to true.
	 */
	private boolean isLoadMore = true;
	/**
	 * Holds replies oldest first: older pages are prepended and new posts are appended.
	 */
	private List<TimelineReply> arrReplies = new ArrayList<TimelineReply>();

	private TimelineReplyAdapter adapterReplies;

	private TextView txtHeader;

	/**
	 * Host callback that reads and updates the per-feed reply count; it is not in the arguments
	 * bundle, so onCreate restores it from the target fragment.
	 */
	private TimelineActivities timelineActivities;
	private int timelineListType = 1;
	private int feedType;
	private int feedActivityType;
	private String progName = "";
	private String progId = "";
	private SharedPreferences sharedPref;

	private Activity activity;

	private FrameLayout flSend;

	/**
	 * Builds the dialog: primitive and string values go into the arguments bundle, and the host
	 * callback is stored on the instance.
	 */
	public static DialogFragmentTimelineFeedReplies newInstance(
			TimelineActivities timelineActivities, String feedId,
			String header, int timelineListType, int feedType,
			int feedActivityType, String progName, String progId) {
		DialogFragmentTimelineFeedReplies frag = new DialogFragmentTimelineFeedReplies();
		Log.e(TAG, "header in constructor: " + header);
		frag.timelineActivities = timelineActivities;
		// The host comes back as the target fragment when the system recreates the dialog
		if (timelineActivities instanceof Fragment) {
			frag.setTargetFragment((Fragment) timelineActivities, 0);
		}

		Bundle args = new Bundle();
		args.putString(BUNDLE_EXTRA_FEED_ID, feedId);
		args.putString(BUNDLE_EXTRA_HEADER, header);
		args.putInt(BUNDLE_EXTRA_LIST_TYPE, timelineListType);
		args.putInt(BUNDLE_EXTRA_FEED_TYPE, feedType);
		args.putInt(BUNDLE_EXTRA_FEED_ACTIVITY_TYPE, feedActivityType);
		args.putString(BUNDLE_EXTRA_PROG_NAME, progName);
		args.putString(BUNDLE_EXTRA_PROG_ID, progId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads back every value newInstance stored, so fields are filled the same way on first
		// creation and after recreation.
		feedId = getArguments().getString(BUNDLE_EXTRA_FEED_ID);
		header = getArguments().getString(BUNDLE_EXTRA_HEADER);
		timelineListType = getArguments().getInt(BUNDLE_EXTRA_LIST_TYPE);
		feedType = getArguments().getInt(BUNDLE_EXTRA_FEED_TYPE);
		feedActivityType = getArguments().getInt(
				BUNDLE_EXTRA_FEED_ACTIVITY_TYPE);
		progName = getArguments().getString(BUNDLE_EXTRA_PROG_NAME);
		progId = getArguments().getString(BUNDLE_EXTRA_PROG_ID);
		// The field is null after recreation, because only the bundle survives; the target
		// fragment set in newInstance is then cast back to the host.
		if (timelineActivities == null) {
			timelineActivities = (TimelineActivities) getTargetFragment();
		}
		// No title bar, with the platform light theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			activity = getActivity();

			Typeface typeface = CustomFont.get(getActivity());
			Typeface typefaceBold = CustomFont.getBold(getActivity());

			// Same preferences file read for user name and image, the tracking flag and the access
			// token sent in request headers.
			sharedPref = getActivity().getSharedPreferences(
					"GarneNexSharedPref", Context.MODE_PRIVATE);

			view = inflater.inflate(R.layout.dialog_timeline_feed_replies,
					container, false);

			txtHeader = (TextView) view.findViewById(R.id.txt_header_dialog);
			// The header is shown only when a non-empty header was passed; the send handler later
			// overwrites it with the reply count.
			if (!Util.isEmptyString(header)) {
				txtHeader.setVisibility(View.VISIBLE);
				txtHeader.setText(header);
				Log.e(TAG, "header: " + header);
				txtHeader.setTypeface(typefaceBold);
			}

			ImageView imgClose = (ImageView) view
					.findViewById(R.id.img_popup_close);
			imgClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogFragmentTimelineFeedReplies.this.dismiss();
				}
			});

			lvReplies = (ListView) view.findViewById(R.id.lv_replies_dialog);
			lvReplies.setOnScrollListener(this);

			loader = (ProgressBar) view.findViewById(R.id.loader_dialog_replies);
			loaderMore = (ProgressBar) view
					.findViewById(R.id.loader_more_replies);

			btnLoadMore = (Button) view.findViewById(R.id.btn_load_more_replies);
			btnLoadMore.setOnClickListener(this);

			final EditText editReply = (EditText) view
					.findViewById(R.id.edit_reply_dialog);
			editReply.setTypeface(typeface);
			editReply.setHintTextColor(getResources().getColor(
					R.color.txt_hint_color));

			flSend = (FrameLayout) view.findViewById(R.id.fl_send_btn);
			// Checks run in order: empty text does nothing, no user token opens RegisterHome, a
			// blocked user gets a message, and no connection shows a dialog; only then is the
			// reply posted.
			flSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String strReply = editReply.getText().toString().trim();

					if (Util.isEmptyString(strReply)) {
						return;
					}

					if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
						Intent intent = new Intent(activity,
								RegisterHome.class);
						activity.startActivity(intent);
						return;
					}

					if (Util.isUserBlock(activity)) {
						Util.showUserBlockMessage(activity, "", "", true);
						return;
					}

					if (InternetConnectivity.isInternetConnected(activity)) {
						TimelineReply reply = new TimelineReply(feedId,
								strReply);
						reply.setUserName(sharedPref.getString("user_name",
								""));
						reply.setUserImage(sharedPref.getString("user_image",
								""));

						try {
							// Stamps the local reply with the current time on a 12-hour clock with
							// AM/PM marker, e.g. "03:07 PM"; a formatting failure only leaves the
							// time unset.
							Date dt = new Date();
							SimpleDateFormat sdf = new SimpleDateFormat(
									"hh:mm aa");
							String time = sdf.format(dt);
							reply.setTime(time);
						} catch (Exception e) {
							Log.e(TAG, e);
						}

						// Fires the server request; the local list and count below are updated at
						// once and are not rolled back if the request fails.
						addReplyTimeline(reply);

						// Analytics event is sent only when the stored flag is true; it defaults
						// to false.
						if (sharedPref.getBoolean("isEventTrackingWizrocket", false)) {
							trackCommentEventWIZ(progName, progId, feedId);
						}

						editReply.setText("");

						if (arrReplies == null) {
							return;
						}

						arrReplies.add(reply);

						// When the initial load found no replies, no adapter exists yet, so the
						// first posted reply creates it.
						if (adapterReplies == null) {
							adapterReplies = new TimelineReplyAdapter(
									getActivity(), arrReplies);
							lvReplies.setAdapter(adapterReplies);
						}
						adapterReplies.notifyDataSetChanged();
						// Scrolls to the newly appended reply, the last index.
						lvReplies.setSelection(arrReplies.size() - 1);
						lvReplies.setVisibility(View.VISIBLE);

						// Header becomes the new count with singular or plural text: prevCount 0
						// gives "1 " plus the singular string, and prevCount 4 gives "5 " plus the
						// plural string.
						long prevCount = timelineActivities
								.getReplyCount(feedId);
						if (prevCount == 0) {
							txtHeader
									.setText(1
											+ " "
											+ getResources()
													.getString(
															R.string.txt_timeline_comment));
						} else {
							txtHeader.setText(prevCount + 1
									+ " "
									+ getResources().getString(
											R.string.txt_timeline_comments));
						}
						// Writes the incremented count back to the host so its own display of this
						// feed's count can match.
						timelineActivities.setReplyCount(feedId,
								prevCount + 1);

						try {
							// Hides the keyboard after sending; any failure here is only logged.
							InputMethodManager imm = (InputMethodManager) activity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editReply
									.getWindowToken(), 0);
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					} else {
						Util.showNoInternetDialog(activity);
					}
				}
			});

			// First page request; loading is already true from the field default, so the button
			// stays hidden until it finishes.
			getRepliesTimeline(LOAD_TYPE_INITIAL);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_load_more_replies:
				if (InternetConnectivity.isInternetConnected(activity)) {
					getRepliesTimeline(LOAD_TYPE_MORE);
				} else {
					Util.showToastNoInternet(activity);
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The load-more button appears only at the top of a full page of replies
		try {
			// With no items, nothing changes. At the top, fewer than pageSize items (e.g. 15 with
			// pageSize 20) hide the button, while a full list shows it only when no request is in
			// flight and more may exist.
			if (totalItemCount > 0) {
				if (firstVisibleItem == 0) {
					if (totalItemCount < pageSize) {
						btnLoadMore.setVisibility(View.GONE);
					} else {
						if (!loading && isLoadMore) {
							btnLoadMore.setVisibility(View.VISIBLE);
						} else {
							btnLoadMore.setVisibility(View.GONE);
						}
					}
				} else {
					btnLoadMore.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Marks a request in flight and hides the load-more button; the initial load shows the main
	 * spinner and a later page shows the smaller spinner.
	 */
	private void onPreExecuteGetReplies(int loadType) {
		try {
			if (loadType == LOAD_TYPE_MORE) {
				loading = true;

				if (btnLoadMore != null) {
					btnLoadMore.setVisibility(View.GONE);
				}

				if (loaderMore != null) {
					loaderMore.setVisibility(View.VISIBLE);
				}
			} else {
				loading = true;

				if (btnLoadMore != null) {
					btnLoadMore.setVisibility(View.GONE);
				}

				if (loader != null) {
					loader.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Clears the in-flight flag and hides whichever spinner onPreExecuteGetReplies showed; it is
	 * called from both the success path and the error path.
	 */
	private void onPostExecuteGetReplies(int loadType) {
		try {
			if (loadType == LOAD_TYPE_MORE) {
				loading = false;
				if (loaderMore != null) {
					loaderMore.setVisibility(View.GONE);
				}
			} else {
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
	 * Requests one page of replies with Volley and merges it into arrReplies according to
	 * loadType.
	 */
	private void getRepliesTimeline(final int loadType) {
		try {
			onPreExecuteGetReplies(loadType);

			// The offset is the number of replies already held, so with 20 loaded the next request
			// asks for 20 replies starting at 20; an initial load always starts at 0.
			int offset = 0;
			if (loadType == LOAD_TYPE_MORE) {
				if (arrReplies != null) {
					offset = arrReplies.size();
				}
			}

			// Token fallback: user token, then dummy token, then "-1", so the path segment is
			// never empty.
			String userToken = Util.getUserTokenNew(getActivity());

			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(getActivity());

				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}

			Uri.Builder builder = Uri.parse(
					"https://backend.example/v1/api/feeds/getReplied/"
							+ userToken + "/" + feedId + "/" + offset + "/"
							+ pageSize).buildUpon();

			Log.e(TAG, "Get Replies Timeline Feed: " + feedId + " offset " + offset);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {

							try {
								Log.e(TAG, "Get Replies Timeline Feed Response: "
										+ jsonRes.toString());

								List<TimelineReply> arrRepliesAsync = new ArrayList<TimelineReply>();

								JSONArray jsonArr = jsonRes
										.getJSONArray("data");

								// Replies that TimelineApi returns as null are skipped, so the
								// page may be shorter than the raw array.
								if (jsonArr != null && jsonArr.length() > 0) {
									for (int i = 0; i < jsonArr.length(); i++) {
										TimelineReply reply = TimelineApi
												.getTimelineReplyFromJson(jsonArr
														.getJSONObject(i));

										if (reply != null) {
											arrRepliesAsync.add(reply);
										}
									}
								}

								if (loadType == LOAD_TYPE_MORE) {
									if (arrRepliesAsync != null
											&& arrRepliesAsync.size() > 0) {
										// After prepending, the last of the older replies sits at
										// this index, e.g. 7 fetched gives index 6, which keeps
										// the view at the boundary between old and already-shown
										// replies.
										int selPosition = arrRepliesAsync
												.size() - 1;

										// Older replies go in front of the ones already shown
										ArrayList<TimelineReply> arrRepliesLocal = new ArrayList<TimelineReply>(
												arrReplies);

										arrRepliesLocal.addAll(0, arrRepliesAsync);
										arrReplies.clear();
										arrReplies.addAll(arrRepliesLocal);

										// A new adapter is built over the merged list and set
										// again, instead of notifying the existing one.
										adapterReplies = new TimelineReplyAdapter(
												getActivity(), arrReplies);
										lvReplies.setAdapter(adapterReplies);

										lvReplies.setSelection(selPosition);

										// A short page, e.g. 7 with pageSize 20, means no older
										// replies remain, so load-more is turned off for good.
										if (arrRepliesAsync.size() < pageSize) {
											isLoadMore = false;
										} else {
											btnLoadMore
													.setVisibility(View.VISIBLE);
										}
									} else {
										isLoadMore = false;
									}
								} else {
									if (arrRepliesAsync != null
											&& arrRepliesAsync.size() > 0) {
										// Initial load replaces the list object itself, so the
										// adapter and later sends use the fetched list.
										arrReplies = arrRepliesAsync;

										adapterReplies = new TimelineReplyAdapter(
												getActivity(), arrReplies);
										lvReplies.setAdapter(adapterReplies);
										lvReplies
												.setOnScrollListener(DialogFragmentTimelineFeedReplies.this);
										lvReplies
												.setVisibility(View.VISIBLE);

										if (arrRepliesAsync.size() < pageSize) {
											isLoadMore = false;
										} else {
											btnLoadMore
													.setVisibility(View.VISIBLE);
										}
									} else {
										isLoadMore = false;
									}
								}

							} catch (Exception e) {
								Log.e(TAG, e);
							} finally {
								// Runs in finally so the flag and spinner reset even when parsing
								// the response throws.
								onPostExecuteGetReplies(loadType);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Get Replies Timeline Feed Response Error: "
									+ error.getMessage());
							// A network or server error also resets the flag and spinner, so the
							// button can show again on scroll.
							onPostExecuteGetReplies(loadType);
						}
					}) {

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					// Access token is read from preferences each time the request sends its
					// headers; it is an empty string if not stored.
					headers.put("x-access-token", sharedPref.getString(
							"spAccessToken", ""));
					return headers;
				}

			};

			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Sends the reply to the server. The response is only logged, so the caller's local update is
	 * the only visible effect.
	 */
	private void addReplyTimeline(final TimelineReply reply) {
		try {
			String userToken = Util.getUserTokenNew(getActivity());

			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(getActivity());

				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}

			// The message is URL-encoded and placed in the path as its last segment, after the
			// token and feed id.
			String url = "https://backend.example/v1/api/activity/setFeedReply/"
					+ userToken + "/" + reply.getFeedId() + "/"
					+ Util.getURLEncodedString(reply.getMessage());

			Uri.Builder builder = Uri.parse(url).buildUpon();

			Log.e(TAG, "Add Reply Timeline Feed: " + reply.getFeedId());

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {

							try {
								Log.e(TAG, "Add Reply Timeline Feed Response: "
										+ jsonRes.toString());
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Add Reply Timeline Feed Response Error: "
									+ error.getMessage());
						}
					}) {

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token", sharedPref.getString(
							"spAccessToken", ""));
					return headers;
				}

			};

			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Sends a "Commented" event to the analytics SDK, with the program, the feed and labels for
	 * the numeric list, feed and activity codes.
	 */
	private void trackCommentEventWIZ(String programName, String progId, String feedId) {
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);

			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Program Name", programName);
			properties.put("Program Id", progId);
			properties.put("Feed Id", feedId);

			// List types 1 to 4 map to labels; any other value sends an empty "List Type".
			String strCommentType = "";
			if (timelineListType == 1) {
				strCommentType = "Timeline";
			} else if (timelineListType == 2) {
				strCommentType = "Program Feeds";
			} else if (timelineListType == 3) {
				strCommentType = "Program Videos";
			} else if (timelineListType == 4) {
				strCommentType = "Program Temples";
			}
			properties.put("List Type", strCommentType);

			// Feed types other than 1 to 3 leave out the "Feed Type" key entirely.
			if (feedType == 1) {
				properties.put("Feed Type", "Text");
			} else if (feedType == 2) {
				properties.put("Feed Type", "Image");
			} else if (feedType == 3) {
				properties.put("Feed Type", "Video");
			}

			// Activity type codes 1 to 4 each get a label, and any other code leaves out the key.
			if (feedActivityType == 2) {
				properties.put("Activity Type", "Feedback");
			} else if (feedActivityType == 1) {
				properties.put("Activity Type", "Rating");
			} else if (feedActivityType == 3) {
				properties.put("Activity Type", "Poll");
			} else if (feedActivityType == 4) {
				properties.put("Activity Type", "Quiz");
			}

			wr.event.push("Commented", properties);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
