/*
 * Shows one program's about tab: its name, chat time, image, follow and unfollow controls, and a
 * description fetched from the server. The Program arrives as a fragment argument and is restored
 * from saved state. onCreateView binds the views and starts a two-step request chain: first the
 * program's buttons, then the data list of the first button. The first data item's description
 * fills the detail text, and list type 1 also reveals a button that opens that list. Following or
 * unfollowing changes participation and count locally, notifies other screens, writes the
 * database, and sends the change to the server in a background task.
 */
package com.synoto.icouch.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.ProgButton;
import com.synoto.icouch.bean.ProgButtonData;
import com.synoto.icouch.bean.ProgDetails;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.database.ProgDataSource;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.synoto.icouch.volley.NetworkImageViewFadeIn;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.AppHome;
import com.garnenex.app.ProgHome;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the follow icon, the unfollow icon and the judges button, and
 * tells them apart by view id in onClick.
 */
public class FragmentAbout extends Fragment implements View.OnClickListener {

	// Tag
	private static final String TAG = "FragmentAbout";

	// Object & Classes
	private ActionBarActivity activity;
	private Typeface typeface, typefaceBold;

	// SharedPreference
	private SharedPreferences sharedPref;

	// Layout
	private RelativeLayout rlFollowerCount;
	private TextView txtFollowersHeader, txtFollowers, txtProgName,
			txtProgDetail, txtProgTime;
	private NetworkImageViewFadeIn imgProgram;
	private FrameLayout flFollowIcon, flUnfollowIcon;
	private ProgressBar progressShowDetail;
	private Button btnJudges;

	// Variable
	private String strWarningUnfollow;
	/**
	 * Query suffix appended only to relative image paths, built in onCreateView from the full
	 * screen width; a 1080-pixel-wide screen gives "?width=1080".
	 */
	private String reSize;
	private int screenWidth;
	private int screenHeight;
	private int progImgWidth;
	private int progImgHeight = 150;
	private int imageWidth;
	private int imageHeight;
	private String strAlertFollowToast;
	/**
	 * buttonId and buttonType are copied from the first button of the button-details response,
	 * then read by the button-data request and its parser; buttonId stays empty if that button is
	 * null.
	 */
	private String buttonId = "";
	private String progId = "";
	private int buttonType;

	// Program Details
	private Program program;
	private ProgDetails progDetails;
	/**
	 * Starts as an empty ProgButton, so onPostExecuteGetProgButtonData and the judges click find
	 * an empty list, not null, when the data request fails; a successful response replaces it.
	 */
	private ProgButton programButton = new ProgButton();

	// get instance of ImageLoader
	private ImageLoader imageLoader = AppContext.getInstance().getImageLoader();

	/**
	 * The Program is stored under "com.garnenex.app.ChildData". onCreate reads the same key
	 * and onSaveInstanceState writes it, so all three must stay in step.
	 */
	public static FragmentAbout newInstance(Program programObj) {
		FragmentAbout fragmentAbout = new FragmentAbout();
		Bundle args = new Bundle();
		args.putParcelable("com.garnenex.app.ChildData",
				programObj);
		fragmentAbout.setArguments(args);
		return fragmentAbout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate called");
		// Arguments are read first and saved state second, so a recreated fragment uses the
		// Program saved in onSaveInstanceState. If both are missing, program stays null and the
		// whole setup in onCreateView stops at its catch.
		try {
			Bundle args = getArguments();
			if (args != null)
				program = args
						.getParcelable("com.garnenex.app.ChildData");
			if (savedInstanceState != null
					&& savedInstanceState
							.containsKey("com.garnenex.app.ChildData")) {
				program = savedInstanceState
						.getParcelable("com.garnenex.app.ChildData");
			}
		} catch (Exception e) {
			Log.e(TAG, "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

		try {
			// Inflate the layout for this fragment
			view = inflater.inflate(R.layout.fragment_about, container,
					false);

			// Get Activity reference
			activity = (ActionBarActivity) getActivity();

			// Load fonts
			typeface = CustomFont.get(activity);
			typefaceBold = CustomFont.getBold(activity);

			// SharedPreferences Variables
			sharedPref = activity.getSharedPreferences(
					"GarneNexSharedPref", Context.MODE_PRIVATE);

			// get Screen Size
			screenWidth = Util.getScreenWidth(activity);
			screenHeight = Util.getScreenHeight(activity);

			// Initialize variables
			imageWidth = screenWidth;
			// The image view is full screen width; its height is derived from the screen height by
			// Util.getElementHeight and forced onto the layout params before loading.
			imageHeight = Util.getElementHeight(screenHeight, 195);

			imgProgram = (NetworkImageViewFadeIn) view
					.findViewById(R.id.img_notification);
			imgProgram.setErrorImageResId(R.drawable.default_prog_img);
			imgProgram.setDefaultImageResId(R.drawable.default_prog_img);
			imgProgram.getLayoutParams().height = imageHeight;

			txtFollowersHeader = (TextView) view
					.findViewById(R.id.txt_followers_header);
			txtFollowersHeader.setTypeface(typeface);

			txtFollowers = (TextView) view
					.findViewById(R.id.txt_followers_count);
			txtFollowers.setTypeface(typefaceBold);

			rlFollowerCount = (RelativeLayout) view
					.findViewById(R.id.rl_followers_count);

			strWarningUnfollow = getResources().getString(
					R.string.warning_unfollow_prog);
			progressShowDetail = (ProgressBar) view
					.findViewById(R.id.progress_show_detail);

			// Program Image width
			progImgWidth = Util.getElementWidth(screenWidth,
					Constants.IMAGE_WIDTH_FEED);

			// Follow toast text
			strAlertFollowToast = getResources().getString(
					R.string.alert_follow_toast);

			// Uses imageWidth, which equals screenWidth, so the server is asked for an image as
			// wide as the screen.
			reSize = "?width=" + imageWidth;

			// Follow-Unfollow image icons
			flFollowIcon = (FrameLayout) view
					.findViewById(R.id.fl_img_follow);
			flFollowIcon.setOnClickListener(this);

			flUnfollowIcon = (FrameLayout) view
					.findViewById(R.id.fl_img_unfollow);
			flUnfollowIcon.setOnClickListener(this);

			// Shown once the button data turns out to be a cast list (list type 1)
			btnJudges = (Button) view.findViewById(R.id.btn_judges);
			btnJudges.setOnClickListener(this);

			// Cached here because both server URLs and the parsed ProgDetails use it after program
			// may have changed.
			progId = program.getId();

			// Program Details
			txtProgDetail = (TextView) view
					.findViewById(R.id.txt_prog_details);
			txtProgDetail.setTypeface(typeface);
			txtProgDetail.setVisibility(View.GONE);

			// Current Program Name
			txtProgName = (TextView) view.findViewById(R.id.txt_prog_name);
			txtProgName.setTypeface(typeface);
			txtProgName.setText(program.getName());

			// Chat Time
			txtProgTime = (TextView) view.findViewById(R.id.txt_prog_time);
			txtProgTime.setTypeface(typeface);

			// Three cases: a running chat shows the running-now text, an ended chat hides the
			// field, and an upcoming one shows its start time reformatted from "dd-MM-yyyy
			// HH:mm:ss" to "MMM dd, hh:mma". If formatting yields an empty string, the field is
			// hidden.
			if (Util.isChatRunning(program.getStartTimeChat(),
					program.getEndTimeChat(), "")) {
				txtProgTime.setVisibility(View.VISIBLE);
				txtProgTime.setText(getResources().getString(R.string.running_now));
			} else if (Util.isChatEnded(program.getEndTimeChat(), "")) {
				txtProgTime.setVisibility(View.GONE);
			} else {
				String strTime = Util.getStringFromDate(
						program.getStartTimeChat(), "dd-MM-yyyy HH:mm:ss",
						"MMM dd, hh:mma");
				if (!Util.isEmptyString(strTime)) {
					txtProgTime.setVisibility(View.VISIBLE);
					txtProgTime.setText(strTime);
				} else
					txtProgTime.setVisibility(View.GONE);
			}

			// The follower count is hidden on first display and is only shown again by
			// setFollowProgram after a follow or unfollow leaves a positive count.
			rlFollowerCount.setVisibility(View.GONE);
			setFollowImage();

			if (imageLoader != null) {
				try {
					String img;
					// Image values that already contain an http or https scheme are used as they
					// are; anything else is treated as a path on the streaming server and gets the
					// width suffix.
					if (program.getImage().contains("http://")
							|| program.getImage().contains("https://"))
						img = program.getImage();
					else
						img = Util.getServerStreamingUrl(activity)
								+ program.getImage() + reSize;

					imgProgram.setImageUrl(img, imageLoader);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}

			/*
			 * Get ProgDetails from Server
			 */
			getProgButtonDetailsVolley();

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
			// Keeps this fragment instance across configuration changes, so fields such as
			// programButton and the parsed details survive a rotation.
			setRetainInstance(true);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.i(TAG, "onSaveInstance called");

		try {
			// Uses the same key that newInstance and onCreate use, so a recreated fragment gets
			// back the Program with its updated participation and count.
			outState
					.putParcelable("com.garnenex.app.ChildData", program);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		// Follow passes showToast as true, so a successful server call shows the follow toast. The
		// analytics event is pushed only when a user token exists and the tracking preference is
		// true.
		case R.id.fl_img_follow:
			try {
				setFollowProgram(activity, program.getId(),
						program.getScheduleId(), true, true);

				// Log Flurry Event
				FlurryAgent.logEvent("Program Follow");

				// Log Wizrocket Event
				if (!Util.isEmptyString(Util.getUserTokenNew(activity))
						&& sharedPref.getBoolean(
								"isEventTrackingWizrocket",
								false)) {
					trackFollowEventWIZ(program.getName(), program.getId());
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			break;

		// Unfollow first asks for confirmation. Only "Yes" calls setFollowProgram, with showToast
		// false, so no success toast is shown for an unfollow.
		case R.id.fl_img_unfollow:
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						activity);
				builder
						.setMessage(strWarningUnfollow)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										setFollowProgram(activity,
												program.getId(),
												program.getScheduleId(),
												false, false);

										// Log Flurry event
										FlurryAgent
												.logEvent("Program Unfollow");
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			break;

		case R.id.btn_judges:
			// Lays the list fragment over the activity's content root and adds it to the back
			// stack, so Back returns here. It gets a new ArrayList copied from programButton's
			// data list.
			activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
					FragmentJudges.newInstance(new ArrayList<ProgButtonData>(programButton.getArrProgButtonData())))
					.addToBackStack(null).commit();
			break;
		}
	}

	/**
	 * With no connection it only shows a toast. Without a user token it opens registration and
	 * changes nothing else. Otherwise it flips participation, adjusts the count, refreshes the
	 * views, notifies other screens, starts the server call and writes the database. The context
	 * argument is not used; activity is used throughout.
	 */
	public void setFollowProgram(Context context, String progId,
			String scheduleId, boolean follow, boolean showToast) {
		try {
			if (InternetConnectivity.isInternetConnected(activity)) {

				// register when user is not registered
				if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
					Intent intent = new Intent(activity, RegisterHome.class);
					startActivity(intent);
				}

				// if user is already registered
				else {
					if (program != null) {
						// Participation is toggled from its current value, not set from follow, so
						// the icons depend on follow matching the current state.
						program.setParticipation(!program.isParticipation());

						if (follow) {
							if (program.getPartCount() > 0)
								program.setPartCount(program.getPartCount() + 1);
							else
								program.setPartCount(1);
						} else {
							// The count never drops below zero: unfollowing at 0 stays 0, and
							// following at 0 becomes 1. For example, 3 becomes 4 on follow and 2
							// on unfollow.
							if (program.getPartCount() > 0)
								program.setPartCount(program.getPartCount() - 1);
							else
								program.setPartCount(0);
						}

						if (program.getPartCount() > 0) {
							rlFollowerCount.setVisibility(View.VISIBLE);
							txtFollowers.setText(program.getPartCount() + "");

							// A count of exactly 1 uses the singular header string; any larger
							// count uses the plural one.
							if (program.getPartCount() == 1)
								txtFollowersHeader.setText(getResources()
										.getString(R.string.txt_follower_header));
							else
								txtFollowersHeader
										.setText(getResources()
												.getString(
														R.string.txt_followers_header));
						} else {
							rlFollowerCount.setVisibility(View.GONE);
						}

						// set follow_unfollow image
						setFollowImage();

						// Method called to notify paticipation status of
						// program
						AppHome.setProgParticipation(follow, scheduleId);

						FragmentProgList.notifyProgListAdapter();

						// Method called to notify paticipation status of
						// program
						ProgHome.setProgParticipation(follow, scheduleId);

						// Call AsyncTask to follow program
						new FollowProgAsyncTask()
								.execute(new String[] { scheduleId,
										Util.getStrFromBool(follow),
										Util.getStrFromBool(showToast) });

						// Update follow status in DB
						ProgDataSource progDataSource = new ProgDataSource(
								activity);
						progDataSource.open();
						progDataSource.updateFollow(progId, follow);
						progDataSource.close();
					}
				}
			} else
				Util.showToastNoInternet(activity);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void setFollowImage() {
		Log.e(TAG, "isParticipation : " + program.isParticipation());
		if (program.isParticipation()) {
			flUnfollowIcon.setVisibility(View.VISIBLE);
			flFollowIcon.setVisibility(View.GONE);
		} else {
			flUnfollowIcon.setVisibility(View.GONE);
			flFollowIcon.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * Async Task class to follow/unfollow program
	 */
	private class FollowProgAsyncTask extends AsyncTask<String, Void, String[]> {
		private boolean isSuccess;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String[] doInBackground(String... param) {
			// Copies the three parameters into the result, so onPostExecute knows which action ran
			// and whether to show a toast.
			String[] result = new String[] { null, null, null };
			try {
				result[0] = param[0];
				result[1] = param[1];
				result[2] = param[2];

				isSuccess = ProgramApi.setParticipation(activity, param[0],
						param[1]);

			} catch (Exception e) {
				Log.e(TAG, e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				if (result == null)
					;

				else if (isSuccess) {
					// On success, the count text is refreshed from program, which setFollowProgram
					// already changed before the task started.
					txtFollowers.setText(program.getPartCount() + "");

					// "this" is used in the toast when the program or its name is missing.
					String progName = "this";
					if (program != null
							&& !Util.isEmptyString(program.getName()))
						progName = program.getName();

					// Both flags must be true, so the toast appears only for a follow started from
					// the follow icon. The "progName" placeholder in the toast text is replaced
					// with the program name.
					if (Util.getBoolFromStr(result[1])
							&& Util.getBoolFromStr(result[2])) {
						String strToast = Util.getReplacedString(
								strAlertFollowToast,
								"progName", progName);
						Util.showToastLong(activity, strToast);
					}
				} else
					Util.showToast(activity, "Plz. try again");
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
	}

	/*
	 * This Method requests for Prog Button Details from server.
	 */
	private void getProgButtonDetailsVolley() {
		try {
			if (progressShowDetail != null)
				progressShowDetail.setVisibility(View.VISIBLE);

			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);

				// if both are empty. usually this won't happen; but in that
				// case
				if (Util.isEmptyString(userToken))
					userToken = "-1";
			}

			Uri.Builder builder = Uri
					.parse("https://op.api.example/v1/api/programs/getButtons/"
							+ userToken
							+ "/" + progId).buildUpon();
			Log.e(TAG, "Get Button Detail requested for program: " + progId);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Get Button Detail Response: "
										+ jsonRes.toString());
								// The finally block runs the completion handler even if parsing
								// throws, so the chain still ends and the progress bar can be
								// hidden.
								progDetails = parseProgButtonDetails(jsonRes);

							} catch (Exception e) {
								Log.e(TAG, e);
							} finally {
								onPostExecuteGetProgButtonDetails();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Get Get Button Detail Response Error: "
									+ error.getMessage());
							onPostExecuteGetProgButtonDetails();
						}
					}) {
				// Each request sends the stored access token in the "x-access-token" header, or an
				// empty value if none is stored.
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token", sharedPref
							.getString("spAccessToken",
									""));
					return headers;
				}
			};

			// Adding JsonObject request to request queue
			AppContext.getInstance().addToRequestQueue(jsonObjRequest,
					"rTagCast");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Each object in the "data" array becomes a ProgButton with ButtonId, ListType as an int,
	 * Header and ButtonImage. A missing "data" array throws JSONException, which is caught, so the
	 * result holds only the id and an empty list.
	 */
	private ProgDetails parseProgButtonDetails(JSONObject jsonResp) {
		ProgDetails progDetails = new ProgDetails();

		if (jsonResp != null) {
			try {
				progDetails.setId(progId);

				JSONArray arrData = jsonResp.getJSONArray("data");
				if (arrData != null && arrData.length() > 0) {
					for (int i = 0; i < arrData.length(); i++) {
						JSONObject jsonButton = arrData.getJSONObject(i);
						if (jsonButton != null) {
							ProgButton progButton = new ProgButton(
									Util.getJsonString(jsonButton, "ButtonId"),
									progId,
									Util.parseInt(Util.getJsonString(
											jsonButton, "ListType")),
									Util.getDisplayString(Util.getJsonString(
											jsonButton, "Header")),
									Util.getJsonString(jsonButton,
											"ButtonImage"));

							progDetails.getArrProgButton().add(progButton);
						}
					}
				}

			} catch (JSONException e) {
				Log.e(TAG, e);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		return progDetails;
	}

	/*
	 * This method handles the Prog Button Details response received from
	 * server
	 */
	private void onPostExecuteGetProgButtonDetails() {

		// Only the first button is used. When there are no buttons, or no details, the progress
		// bar is hidden here and the data request is never sent.
		try {
			if (progDetails != null) {
				List<ProgButton> arrProgButton = progDetails.getArrProgButton();

				if (arrProgButton != null && arrProgButton.size() > 0) {
					Log.e(TAG, "Buttons list size: " + arrProgButton.size());
					ProgButton progBtnLocal = arrProgButton.get(0);

					// Pick singel button details and call Method to fetch
					// details of this button
					if (progBtnLocal != null) {
						buttonId = progBtnLocal.getId();
						buttonType = progBtnLocal.getType();
					}

					// Runs even if the first entry is null, in which case buttonId is empty or
					// left from an earlier response.
					getProgButtonDataVolley();
				} else {
					if (progressShowDetail != null)
						progressShowDetail.setVisibility(View.GONE);
				}
			} else {
				if (progressShowDetail != null)
					progressShowDetail.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} 
	}

	/*
	 * This Method requests for Prog Button Data from server.
	 */
	private void getProgButtonDataVolley() {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);

				// if both are empty. usually this won't happen; but in that
				// case
				if (Util.isEmptyString(userToken))
					userToken = "-1";
			}

			Uri.Builder builder = Uri
					.parse("https://op.api.example/v1/api/programs/getButtonList/"
							+ userToken
							+ "/" + buttonId).buildUpon();
			Log.e(TAG, "Get Button Data requested for button: " + buttonId);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Get Button Data Response: "
										+ jsonRes.toString());
								// The type comes from the button-details step and is stored on the
								// result, so the judges button can be shown by type later.
								programButton = parseProgButtonData(jsonRes,
										buttonType);

							} catch (Exception e) {
								Log.e(TAG, e);
							} finally {
								onPostExecuteGetProgButtonData();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Get Get Button Data Response Error: "
									+ error.getMessage());
							onPostExecuteGetProgButtonData();
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("x-access-token", sharedPref
							.getString("spAccessToken",
									""));
					return headers;
				}
			};

			// Adding JsonObject request to request queue
			AppContext.getInstance().addToRequestQueue(jsonObjRequest,
					"rTagCast");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Each object in "data" becomes a ProgButtonData with Name, Image and Description; a parse
	 * failure returns the button with only its type and the items read so far.
	 */
	private ProgButton parseProgButtonData(JSONObject jsonResp, int buttonType) {
		ProgButton progButton = new ProgButton();

		if (jsonResp != null) {
			try {
				progButton.setType(buttonType);

				JSONArray arrData = jsonResp.getJSONArray("data");
				if (arrData != null && arrData.length() > 0) {
					for (int i = 0; i < arrData.length(); i++) {
						JSONObject jsonButtonData = arrData.getJSONObject(i);
						if (jsonButtonData != null) {
							ProgButtonData progButtonData = new ProgButtonData(
									Util.getDisplayString(Util.getJsonString(
											jsonButtonData, "Name")),
									Util.getJsonString(jsonButtonData, "Image"));

							progButtonData
									.setDescription(Util.getDisplayString(Util
											.getJsonString(jsonButtonData,
													"Description")));

							progButton.getArrProgButtonData().add(
									progButtonData);
						}
					}
				}

			} catch (JSONException e) {
				Log.e(TAG, e);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		return progButton;
	}


	/*
	 * This method handles the Prog Button Data response received from
	 * server
	 */
	private void onPostExecuteGetProgButtonData() {

		// This is the end of the chain for both success and error, so the progress bar is always
		// hidden here.
		if (progressShowDetail != null)
			progressShowDetail.setVisibility(View.GONE);

		// show description of the first button data item
		if (programButton != null) {
			List<ProgButtonData> arrProgButtonData = programButton
					.getArrProgButtonData();
			if (arrProgButtonData != null && arrProgButtonData.size() > 0) {
				ProgButtonData progButtonData = arrProgButtonData.get(0);
				// Only the first item's description is shown, rendered as HTML; the full list goes
				// to the judges screen.
				txtProgDetail.setText(Html.fromHtml(progButtonData
						.getDescription()));
				txtProgDetail.setVisibility(View.VISIBLE);
				// List type 1 is the only type that reveals the judges button; for other types the
				// description is still shown.
				if (programButton.getType() == 1)
					btnJudges.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);

		try {
			if (visible) {
				Log.e(TAG, "setMenuVisibility: visible");
				FlurryAgent.logEvent("Tab ProgramAbout");
			} else {
				Log.e(TAG, "setMenuVisibility: hidden");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/*********
	 * Wiz Rocket *
	 *********/
	private void trackFollowEventWIZ(String progName, String progId) {
		try {
			Log.e("WIZ Rocket", "trackEventWIZ Is called");
			WizRocketAPI wr = WizRocketAPI.getInstance(activity);

			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("Program Name", progName);
			properties.put("Program Id", progId);

			wr.event.push("Followed", properties);
		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}

}
