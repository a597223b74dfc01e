/*
 * Shows one user's profile and the programs that user follows, and on the user's own profile lets
 * age and gender be edited. onCreate works out whose profile it is and sets isMyProfile. onCreate
 * must run before onCreateView, which reads isMyProfile and activity and then sends two GET
 * requests through addRequest: one for the profile and one for the followed programs. Each request
 * sends the stored access token as a header. Tapping age or gender opens DialogSingleSelectItem
 * with this fragment as its target. The choice comes back through setAgeGender and is saved by
 * SetDemographicAsync, and the age and gender fields change only when that save succeeds. List
 * rows report follow toggles through setFollowProgram, and a row tap opens ProgHome.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.FollowingProgramAdapter;
import com.synoto.icouch.api.ProgramApi;
import com.synoto.icouch.api.RegisterApi;
import com.synoto.icouch.api.UserHomeApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.bean.User;
import com.synoto.icouch.interfaces.ProgramActivities;
import com.synoto.icouch.interfaces.SingleSelectListener;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.AppHome;
import com.garnenex.app.ProgHome;
import com.garnenex.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A user's profile (name, picture) and the programs that user follows. On the user's own profile
 * age and gender can be set (DialogSingleSelectItem) and programs followed or unfollowed.
 */
public class FragmentProfile extends Fragment implements ProgramActivities, SingleSelectListener,
		View.OnClickListener {
	private static final String TAG = "FragmentProfile::";
	/**
	 * Key under which newInstance stores the token of the user to show; onCreate reads it back
	 * from the arguments.
	 */
	private static final String BUNDLE_EXTRA_USER_TOKEN = "userToken";
	/**
	 * Tag the age/gender dialog is shown under, so setAgeGender can find and dismiss it again.
	 */
	private static final String DIALOG_TAG = "dialogTagAgeGender";

	// Gender codes as registration sends them
	private static final int GENDER_FEMALE = 1;
	private static final int GENDER_MALE = 2;

	private Activity activity;
	private SharedPreferences sharedPref;
	/**
	 * Token of the user whose profile is shown, used as a path segment in both requests; it stays
	 * empty when neither an argument nor a signed-in token exists.
	 */
	private String userToken;
	private boolean isMyProfile;
	/**
	 * Last age and gender from the server or from a successful save; showDemographic prints "not
	 * set" for an age of 0 or less and for any gender other than 1 or 2.
	 */
	private int age, gender;

	private RoundedImageView imgUser;
	private TextView txtName, txtAge, txtGender, txtNoPrograms;
	private View llDemographic;
	private ProgressBar progressProfile;
	/**
	 * The adapter holds this same list instance, so responses clear and refill it in place and
	 * then call notifyDataSetChanged rather than replacing it.
	 */
	private ArrayList<Program> arrPrograms = new ArrayList<Program>();
	private FollowingProgramAdapter adapterPrograms;

	/**
	 * An empty or null token makes onCreate fall back to the signed-in user's own profile.
	 */
	public static Fragment newInstance(String userToken) {
		FragmentProfile fragment = new FragmentProfile();
		Bundle args = new Bundle();
		args.putString(BUNDLE_EXTRA_USER_TOKEN, userToken);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		sharedPref = activity.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
		if (getArguments() != null) {
			userToken = getArguments().getString(BUNDLE_EXTRA_USER_TOKEN);
		}
		// No token given: the user's own profile
		String myToken = Util.getUserTokenNew(activity);
		if (Util.isEmptyString(userToken)) {
			userToken = myToken;
		}
		// The comparison ignores case, so a signed-in token "AbC" matches a userToken of "abc";
		// with no signed-in token this is false even though userToken is then empty as well.
		isMyProfile = !Util.isEmptyString(myToken) && myToken.equalsIgnoreCase(userToken);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(R.layout.fragment_profile, container, false);
			imgUser = (RoundedImageView) view.findViewById(R.id.img_profile_user);
			txtName = (TextView) view.findViewById(R.id.txt_profile_name);
			txtName.setTypeface(CustomFont.getBold(activity));
			llDemographic = view.findViewById(R.id.ll_profile_demographic);
			txtAge = (TextView) view.findViewById(R.id.txt_profile_age);
			txtAge.setOnClickListener(this);
			txtGender = (TextView) view.findViewById(R.id.txt_profile_gender);
			txtGender.setOnClickListener(this);
			txtNoPrograms = (TextView) view.findViewById(R.id.txt_no_following_progs);
			progressProfile = (ProgressBar) view.findViewById(R.id.progress_profile);

			ListView lvPrograms = (ListView) view.findViewById(R.id.lv_following_progs);
			// This fragment is passed as the ProgramActivities callback, and isMyProfile as
			// computed in onCreate is handed over too.
			adapterPrograms = new FollowingProgramAdapter(activity, this, arrPrograms, isMyProfile);
			lvPrograms.setAdapter(adapterPrograms);
			lvPrograms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					onSelectListItem(position);
				}
			});

			// An empty token here means no argument and no signed-in user, so "not found" is shown
			// and no request is sent.
			if (Util.isEmptyString(userToken)) {
				txtName.setText(getResources().getString(R.string.txt_profile_not_found));
			} else if (InternetConnectivity.isInternetConnected(activity)) {
				getProfileFromServer();
				getFollowingProgramsFromServer();
			} else {
				Util.showToastNoInternet(activity);
			}
		} catch (Exception e) {
			// Any failure while building the view is only logged; the method can then return null
			// or a partly set-up view.
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// back from Settings: the name saved there
		String savedName = sharedPref.getString("user_name", "");
		if (isMyProfile && txtName != null && !Util.isEmptyString(savedName)) {
			txtName.setText(savedName);
		}
	}

	/**
	 * Token of the requesting user, which is different from userToken (the user being viewed): the
	 * signed-in token, else the dummy token, else the literal "-1".
	 */
	private String getRequestToken() {
		String token = Util.getUserTokenNew(activity);
		if (Util.isEmptyString(token)) {
			token = Util.getUserDummyTokenNew(activity);
			if (Util.isEmptyString(token)) {
				token = "-1";
			}
		}
		return token;
	}

	/**
	 * Shared by both requests; the error path hides the progress bar whichever request failed, and
	 * the header falls back to an empty string when no access token is stored.
	 */
	private void addRequest(String url, Response.Listener<JSONObject> listener) {
		Log.e(TAG, "Profile Request: " + url);
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				listener, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Profile Request Error: " + error.getMessage());
						progressProfile.setVisibility(View.GONE);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("x-access-token", sharedPref.getString("spAccessToken", ""));
				return headers;
			}
		};
		AppContext.getInstance().addToRequestQueue(jsonObjRequest, "rTagProfile");
	}

	private void getProfileFromServer() {
		// The path carries the requester's token first and the viewed user's token second; a null
		// or unsuccessful parse result shows "not found".
		addRequest("https://api.example/v1/api/user/getProfile/" + getRequestToken() + "/" + userToken,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonRes) {
						try {
							Log.e(TAG, "Get Profile Response: " + jsonRes.toString());
							User user = RegisterApi.parseRegisterResponse(jsonRes);
							if (user != null && user.isSuccess()) {
								showUser(user);
							} else {
								txtName.setText(getResources().getString(R.string.txt_profile_not_found));
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					}
				});
	}

	private void showUser(User user) {
		txtName.setText(user.getName());
		String img = user.getImage();
		if (!Util.isEmptyString(img)) {
			// A bare file name such as "a.jpg" becomes the streaming base URL plus
			// "img/profile/a.jpg?width=" and a width scaled to the screen; a full http or https
			// URL is used as it is.
			if (!img.contains("http://") && !img.contains("https://")) {
				img = Util.getServerStreamingUrl(activity) + "img/profile/" + img + "?width="
						+ Util.getElementWidth(Util.getScreenWidth(activity), Constants.IMAGE_WIDTH_CHAT_USER);
			}
			UrlImageViewHelper.setUrlDrawable(imgUser, img, R.drawable.default_user);
		}
		age = user.getAge();
		gender = user.getGender();
		// The demographic row is made visible only on the user's own profile; other profiles keep
		// the layout's own visibility.
		if (isMyProfile) {
			llDemographic.setVisibility(View.VISIBLE);
			showDemographic();
		}
	}

	/**
	 * Example: age 0 and gender 3 give the age label followed by "not set" and the gender label
	 * followed by "not set"; gender 2 prints the male string and gender 1 the female string.
	 */
	private void showDemographic() {
		String notSet = getResources().getString(R.string.txt_profile_not_set);
		txtAge.setText(getResources().getString(R.string.txt_profile_age) + " "
				+ (age > 0 ? String.valueOf(age) : notSet));
		String strGender = notSet;
		if (gender == GENDER_MALE) {
			strGender = getResources().getString(R.string.gender_male);
		} else if (gender == GENDER_FEMALE) {
			strGender = getResources().getString(R.string.gender_female);
		}
		txtGender.setText(getResources().getString(R.string.txt_profile_gender) + " " + strGender);
	}

	private void getFollowingProgramsFromServer() {
		progressProfile.setVisibility(View.VISIBLE);
		// The path carries userToken, a fixed segment and the stored app key id, or "NA" when none
		// is stored; the finally block hides the progress bar even when parsing fails.
		addRequest("https://api.backend.example/v1/api/store/getStore/" + userToken + "/-29/"
				+ sharedPref.getString("spAppKeyId", Constants.API_DEFAULT_VALUE_STRING),
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonRes) {
						try {
							arrPrograms.clear();
							arrPrograms.addAll(ProgramApi.parseProgramListResponse(jsonRes));
							adapterPrograms.notifyDataSetChanged();
							// The "no programs" text is shown exactly when the refilled list is
							// empty.
							txtNoPrograms.setVisibility(arrPrograms.isEmpty() ? View.VISIBLE : View.GONE);
						} catch (Exception e) {
							Log.e(TAG, e);
						} finally {
							progressProfile.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		// Any clicked view other than the age text counts as gender: type 1 is age and type 2 is
		// gender, the same codes setAgeGender receives.
		int dialogType = view.getId() == R.id.txt_profile_age ? 1 : 2;
		DialogFragment dialog = DialogSingleSelectItem.newInstance(dialogType, getResources().getString(
				dialogType == 1 ? R.string.txt_profile_select_age : R.string.txt_profile_select_gender));
		// The target fragment lets DialogSingleSelectItem hand the tapped item back to this
		// fragment through setAgeGender.
		dialog.setTargetFragment(this, 0);
		dialog.show(getFragmentManager(), DIALOG_TAG);
	}

	@Override
	public void setAgeGender(int dialogType, String strSelected) {
		try {
			Fragment dialog = getFragmentManager().findFragmentByTag(DIALOG_TAG);
			if (dialog != null) {
				((DialogFragment) dialog).dismiss();
			}
			// Only the field that was edited is replaced; the other keeps its current value,
			// because both values are sent together.
			int newAge = age, newGender = gender;
			if (dialogType == 1) {
				newAge = Util.parseInt(strSelected);
			} else {
				// Any text other than the male label maps to female.
				newGender = getResources().getString(R.string.gender_male).equals(strSelected)
						? GENDER_MALE : GENDER_FEMALE;
			}
			// Gender goes first and age second, matching params[0] and params[1] in
			// doInBackground.
			new SetDemographicAsync().execute(newGender, newAge);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Sends the save off the main thread; onPostExecute then copies the new values into age and
	 * gender on the main thread, and only on success, so a failed save leaves the screen unchanged
	 * and shows an error toast.
	 */
	private class SetDemographicAsync extends AsyncTask<Integer, Void, Boolean> {
		private int newGender, newAge;

		protected Boolean doInBackground(Integer... params) {
			newGender = params[0];
			newAge = params[1];
			return UserHomeApi.setUserDemographic(activity, newGender, newAge);
		}

		protected void onPostExecute(Boolean isSuccess) {
			if (isSuccess) {
				gender = newGender;
				age = newAge;
				showDemographic();
			} else {
				Util.showToast(activity, getResources().getString(R.string.txt_api_error));
			}
		}
	}

	@Override
	public void setFollowProgram(Context context, String progId, final String scheduleId,
			final boolean isFollow, boolean isShowNotification) {
		// With no connection a toast is shown and nothing is sent.
		if (!InternetConnectivity.isInternetConnected(activity)) {
			Util.showToastNoInternet(activity);
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				return ProgramApi.setParticipation(activity, scheduleId, Util.getStrFromBool(isFollow));
			}

			protected void onPostExecute(Boolean isSuccess) {
				// The program is looked up only after the call; if the call succeeds but the
				// scheduleId is not in the list, nothing changes and no toast is shown.
				Program prog = Util.getProgDataByScheduleId(arrPrograms, scheduleId);
				if (isSuccess && prog != null) {
					prog.setParticipation(isFollow);
					adapterPrograms.notifyDataSetChanged();
					// Also tells AppHome about the new participation state for this schedule.
					AppHome.setProgParticipation(isFollow, scheduleId);
				} else if (!isSuccess) {
					Util.showToast(activity, getResources().getString(R.string.txt_api_error));
				}
			}
		}.execute();
	}

	@Override
	public void onSelectListItem(int position) {
		try {
			Intent intent = new Intent(activity, ProgHome.class);
			// The position indexes arrPrograms; an out-of-range position throws and is caught and
			// logged below.
			intent.putExtra("ProgId", arrPrograms.get(position).getId());
			intent.putExtra("isLoadProg", true);
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
