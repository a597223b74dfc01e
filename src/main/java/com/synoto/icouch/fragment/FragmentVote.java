/*
 * Lists the contestants of one schedule and sends the user's vote. onCreateView caches activity
 * and sharedPref, then calls getContestants. Its GET response sets the isMultiVote and isVoted
 * flags and fills arrContestants. Success and error both end in onPostExecuteGetContestants, which
 * either builds a VoteAdapter or shows the no-data text. In single-vote mode the submit button
 * sends the contestant marked as voted, while rows call submitVote directly through
 * VoteActivities. submitVote needs a connection and a signed-in user, and a reply starting with
 * "1" marks the vote as counted and, in single-vote mode, ends further voting.
 */
package com.synoto.icouch.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.VoteAdapter;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Contestant;
import com.synoto.icouch.interfaces.VoteActivities;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lounge's vote: the schedule's contestants in a VoteAdapter. In multi-vote mode each row's
 * button votes; otherwise the chosen row is sent with the submit button, once.
 */
public class FragmentVote extends Fragment implements VoteActivities, View.OnClickListener {

	private static final String TAG = "FragmentVote";
	/**
	 * Key under which newInstance stores the schedule id; onCreate reads it back.
	 */
	private static final String BUNDLE_EXTRA_SCHEDULE_ID = "scheduleId";

	private FragmentActivity activity;
	private SharedPreferences sharedPref;
	/**
	 * Stays "" when the fragment has no arguments, and is then sent as an empty path segment.
	 */
	private String schedId = "";

	private ListView lvContestants;
	private Button btnSubmitVote;
	private ProgressBar loader;
	private TextView txtNoData;

	private ArrayList<Contestant> arrContestants = new ArrayList<Contestant>();
	private VoteAdapter adapterVote;
	/**
	 * Both flags come from the contestants response; isVoted means the single vote has already
	 * been given and is also set after a counted single vote.
	 */
	private boolean isMultiVote, isVoted;

	public static Fragment newInstance(String schedId) {
		FragmentVote fragmentVote = new FragmentVote();
		Bundle args = new Bundle();
		args.putString(BUNDLE_EXTRA_SCHEDULE_ID, schedId);
		fragmentVote.setArguments(args);
		return fragmentVote;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			schedId = getArguments().getString(BUNDLE_EXTRA_SCHEDULE_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vote, container, false);
		try {
			// activity and sharedPref are set here rather than in onCreate, so getToken and the
			// request code below only work after this point.
			activity = getActivity();
			sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			lvContestants = (ListView) view.findViewById(R.id.lv_contestants);
			loader = (ProgressBar) view.findViewById(R.id.pb_vote);
			txtNoData = (TextView) view.findViewById(R.id.txt_no_contestants);
			txtNoData.setTypeface(CustomFont.get(activity));
			btnSubmitVote = (Button) view.findViewById(R.id.btn_submit_vote);
			btnSubmitVote.setTypeface(CustomFont.get(activity));
			btnSubmitVote.setOnClickListener(this);

			getContestants();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	/**
	 * Falls back from the signed-in token to the dummy token and then to the literal "-1".
	 */
	private String getToken() {
		String userToken = Util.getUserTokenNew(activity);
		if (Util.isEmptyString(userToken)) {
			userToken = Util.getUserDummyTokenNew(activity);
			if (Util.isEmptyString(userToken))
				userToken = "-1";
		}
		return userToken;
	}

	private void getContestants() {
		try {
			// When offline, the no-internet text is shown and neither the loader nor a request is
			// started.
			if (!InternetConnectivity.isInternetConnected(activity)) {
				txtNoData.setText(getResources().getString(R.string.no_data_internet));
				txtNoData.setVisibility(View.VISIBLE);
				return;
			}
			loader.setVisibility(View.VISIBLE);
			String url = "https://api.example/v1/api/programs/getContestants/" + getToken() + "/" + schedId;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Get Contestants Url: " + builder.toString());

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Get Contestants Response: " + jsonRes.toString());
								isMultiVote = Util.getBoolFromStr(Util.getJsonString(jsonRes, "IsMultiVote"));
								isVoted = Util.getBoolFromStr(Util.getJsonString(jsonRes, "IsVoted"));
								// The list is cleared before parsing; if the response has no
								// "data" array, getJSONArray throws and the list stays empty,
								// which leads to the no-data branch.
								arrContestants.clear();
								JSONArray arrData = jsonRes.getJSONArray("data");
								for (int i = 0; i < arrData.length(); i++) {
									JSONObject jsonContestant = arrData.getJSONObject(i);
									// Each contestant's own "IsVoted" flag is kept on the row, and
									// the name passes through Util.getDisplayString.
									arrContestants.add(new Contestant(Util.getJsonString(jsonContestant, "Id"),
											Util.getDisplayString(Util.getJsonString(jsonContestant, "Name")),
											Util.getJsonString(jsonContestant, "Image"),
											Util.getBoolFromStr(Util.getJsonString(jsonContestant, "IsVoted"))));
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							} finally {
								// The finally block makes the post step run even when parsing
								// throws, and the error listener also calls it, so the loader is
								// hidden on every path.
								onPostExecuteGetContestants();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Get Contestants Error: " + error.getMessage());
							onPostExecuteGetContestants();
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagVote");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * The adapter is rebuilt each time with the current flags and an image width scaled from the
	 * screen width.
	 */
	private void onPostExecuteGetContestants() {
		try {
			loader.setVisibility(View.GONE);
			if (arrContestants.size() > 0) {
				int imgWidthUser = Util.getElementWidth(Util.getScreenWidth(activity), Constants.IMAGE_WIDTH_CHAT_USER);
				adapterVote = new VoteAdapter(activity, arrContestants, this, isMultiVote, isVoted, imgWidthUser);
				lvContestants.setAdapter(adapterVote);
				txtNoData.setVisibility(View.GONE);
				setSubmitButton();
			} else {
				txtNoData.setVisibility(View.VISIBLE);
				btnSubmitVote.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * The submit button serves the single vote only, until it has been given.
	 */
	private void setSubmitButton() {
		// Single-vote mode not yet voted shows the button; single-vote mode already voted hides it
		// and shows the "voted" text; multi-vote mode always hides it.
		btnSubmitVote.setVisibility(!isMultiVote && !isVoted ? View.VISIBLE : View.GONE);
		if (!isMultiVote && isVoted) {
			txtNoData.setText(getResources().getString(R.string.txt_voted));
			txtNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_submit_vote) {
			Contestant selected = null;
			// The last contestant whose isVoted flag is set is taken; if none is set, a toast asks
			// the user to pick one.
			for (Contestant contestant : arrContestants) {
				if (contestant.isVoted())
					selected = contestant;
			}
			if (selected != null)
				submitVote(selected);
			else
				Util.showToast(activity, getResources().getString(R.string.txt_select_contestant));
		}
	}

	@Override
	public void submitVote(final Contestant contestant) {
		try {
			if (!InternetConnectivity.isInternetConnected(activity)) {
				Util.showToastNoInternet(activity);
				return;
			}
			// Only a real signed-in token counts here, since a dummy token does not; without one,
			// registration opens and no vote is sent.
			if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
				startActivity(new Intent(activity, RegisterHome.class));
				return;
			}
			FlurryAgent.logEvent("Program Vote");
			// The path carries the token, the schedule id and the contestant id, in that order.
			String url = "https://api.example/v1/api/activity/setVote/" + getToken() + "/" + schedId + "/"
					+ contestant.getId();
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Set Vote Url: " + builder.toString());

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Set Vote Response: " + jsonRes.toString());
								String message = Util.getJsonString(jsonRes, "message");
								// Example: "1 ok" counts as a success; "0 Already voted" shows the
								// toast "Already voted", because replaceFirst removes the leading
								// 0 and any spaces after it.
								if (message.startsWith("1")) {
									contestant.setVoted(true);
									// In single-vote mode the adapter is locked and the submit
									// button hidden, so no second vote can be sent.
									if (!isMultiVote) {
										isVoted = true;
										adapterVote.setVoted(true);
										setSubmitButton();
									}
									adapterVote.notifyDataSetChanged();
									Util.showToast(activity, getResources().getString(R.string.txt_vote_counted));
								} else {
									Util.showToast(activity, message.replaceFirst("^0\\s*", ""));
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Set Vote Error: " + error.getMessage());
							Util.showToast(activity, getResources().getString(R.string.txt_api_error));
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
					return headers;
				}
			};
			AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagVote");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
