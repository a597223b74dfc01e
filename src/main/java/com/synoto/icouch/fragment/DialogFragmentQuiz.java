/*
 * Shows one quiz or poll in a dialog that cannot be dismissed by touching outside it. The quiz is
 * fetched with Volley once the host activity is created and shown in a single-item list through a
 * QuizAdapter. The adapter calls back into submitQuizAnswer and showResults, which send the chosen
 * answer and fetch vote tallies. Both update the same Quiz object held in arrQuizzes and then
 * refresh the adapter. Shown, played and closed states go both to a tracking endpoint and to
 * Flurry, with the closed event sent from onDestroy only if no answer response arrived. A bottom
 * banner from AdMob or Adtech is chosen through shared preferences and is paused and resumed with
 * the fragment.
 */
package com.synoto.icouch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synoto.icouch.adapter.QuizAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.AppContext;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.interfaces.AdBannerActivities;
import com.synoto.icouch.interfaces.QuizActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DialogFragmentQuiz extends DialogFragment implements
		OnClickListener, QuizActivities, AdBannerActivities {
	private static final String TAG = "DialogFragmentQuiz::";
	public Activity activity;
	/**
	 * Assigned in onCreateView and read by every request's header builder and by the ad methods,
	 * so those rely on the view having been created first.
	 */
	private static SharedPreferences sharedPref;
	private Typeface typeface;
	private ProgressBar loaderQuiz;
	private ListView lvQuizzes;
	private TextView txtHeader, txtNoData;
	private QuizAdapter adapterQuizzes;
	private RelativeLayout rlContent;

	/**
	 * Holds at most one quiz, because getQuiz clears it and adds only the first element of the
	 * response's data array; showResults positions index into it.
	 */
	private ArrayList<Quiz> arrQuizzes = new ArrayList<Quiz>();
	private String notifyId = "", quizId = "", scheduleId = "";
	/**
	 * 1 selects the quiz tracking labels and 2 the poll labels; any other value sends no tracking
	 * at all.
	 */
	private int quizType = 0;
	/**
	 * Passed unchanged to QuizAdapter as its list type.
	 */
	private final int listType = 3;
	/**
	 * The most recently fetched quiz; getQuizResultAPI takes the id for its result URL from here.
	 */
	private Quiz quiz = null;
	private String header = "";
	/**
	 * The fields are set directly instead of through an arguments Bundle, so they survive rotation
	 * only because the instance is retained; a fragment rebuilt by the framework through its
	 * no-arg constructor starts with the empty defaults.
	 */
	public static DialogFragmentQuiz newInstance(String notifyId, String quizId,
			String schedId, int quizType, String header) {
		DialogFragmentQuiz fragment = new DialogFragmentQuiz();
		fragment.notifyId = notifyId;
		fragment.quizId = quizId;
		fragment.scheduleId = schedId;
		fragment.quizType = quizType;
		fragment.header = header;
		return fragment;
	};

	/**
	 * Set only when the answer request gets a successful response; onDestroy reads it to decide
	 * whether to report the popup as closed without action.
	 */
	private boolean isActionTaken = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate called");
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(TAG)) {
		}

		// Removes the dialog title bar and applies the platform light theme to the dialog window.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater,
			ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView called");
		View view = layoutInflater.inflate(
				R.layout.dialog_notification_quiz_layout, container, false);
		// Any failure during view setup is logged and the partly wired view is still returned.
		try {
			activity = getActivity();
			// Touches outside the window do not dismiss it, so the close icon is the intended way
			// out.
			getDialog().setCanceledOnTouchOutside(false);
			getDialog().getWindow().setBackgroundDrawable(
					new ColorDrawable(getResources().getColor(
							R.color.dialog_full_img_back)));

			typeface = CustomFont.get(activity);
			sharedPref = activity.getSharedPreferences(
					"GarneNexSharedPref", Context.MODE_PRIVATE);

			ImageView imgShare = (ImageView) view
					.findViewById(R.id.img_popup_share);
			imgShare.setOnClickListener(this);

			ImageView imgClose = (ImageView) view
					.findViewById(R.id.img_popup_close);
			imgClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						DialogFragmentQuiz.this.getDialog().dismiss();
						// Closing the quiz also finishes the host activity, so the user leaves the
						// screen that hosts the dialog rather than returning to it.
						activity.finish();
					} catch (Exception e) {
						Log.e(TAG, e);
					}catch (Error e) {
						Log.e(TAG, e);	
					}
				}
			});
			loaderQuiz = (ProgressBar) view.findViewById(R.id.loader_quizzes);

			txtHeader = (TextView) view.findViewById(R.id.txt_notification_quiz);
			txtHeader.setTypeface(typeface);
			// The header row is shown only when non-empty text was passed to newInstance.
			if (!Util.isEmptyString(header)) {
				txtHeader.setVisibility(View.VISIBLE);
				txtHeader.setText(header);
			} else {
				txtHeader.setVisibility(View.GONE);
			}

			txtNoData = (TextView) view.findViewById(R.id.txt_no_quiz);
			txtNoData.setTypeface(typeface);

			rlContent = (RelativeLayout) view.findViewById(R.id.rl_content);
			lvQuizzes = (ListView) view.findViewById(R.id.lv_quizzes);

			// The container must be looked up before checkAndShowAdBanner, because both banner
			// initialisers add their view into it.
			rlAdContainer = (RelativeLayout) view
					.findViewById(R.id.rl_admob_container_notification_quiz);
			checkAndShowAdBanner(activity, sharedPref);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated called");
		try {
			// Keeps this instance and its fields across configuration changes, and getQuiz runs
			// each time onActivityCreated runs, so the quiz is fetched again after a rotation.
			setRetainInstance(true);

			getQuiz();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onDestroyView() {
		// The retained dialog outlives its view on rotation: the old view's dialog must not dismiss it
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstance called");
	}

	/**
	 * Invoked by the adapter with the row's quiz, its submit button and its progress view. Without
	 * a real user token it opens registration and sends nothing. An answer of 0 or less means no
	 * option is chosen and only shows a toast.
	 */
	@Override
	public void submitQuizAnswer(Quiz quizLocal, View btnSubmit, View pbResult) {
		Log.e(TAG, "Submit Answer called");
		try {
			FlurryAgent.logEvent("Popup Quiz/Poll Click");

			if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
				Intent intent = new Intent(activity, RegisterHome.class);
				activity.startActivity(intent);
			} else {
				if (quizLocal != null && quizLocal.getAnswer() > 0) {
					setQuizAnswerAPI(quizLocal.getId(),
							quizLocal.getScheduleId(), quizLocal.getAnswer());
					Log.e(TAG, "Answer submitted: " + quizLocal.getAnswer());
					// The quiz is marked submitted and the button swapped for the progress view
					// before the server replies; the adapter refresh happens later, in the answer
					// response.
					quizLocal.setSubmit(true);

					if (btnSubmit != null) {
						btnSubmit.setVisibility(View.INVISIBLE);
					}

					if (pbResult != null) {
						pbResult.setVisibility(View.VISIBLE);
					}
				} else {
					Util.showToast(activity, "Please select an option to submit");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * A negative position is ignored, and a quiz that already has results triggers no request; an
	 * out-of-range position throws inside the try and is only logged.
	 */
	@Override
	public void showResults(int pos) {
		try {
			if (lvQuizzes != null && pos >= 0) {
				Quiz quizLocal = arrQuizzes.get(pos);
				if (quizLocal.isResult()) {

				} else {
					getQuizResultAPI(pos);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	// Get Quiz
	// ----------------------------------------------------------------------------------------------------------------------------------

	private void getQuiz() {
		try {
			// Both the list and the empty message stay hidden while the request is in flight, so
			// only the loader is visible.
			txtNoData.setVisibility(View.GONE);
			rlContent.setVisibility(View.GONE);
			if (loaderQuiz != null) {
				loaderQuiz.setVisibility(View.VISIBLE);
			}

			if (arrQuizzes != null) {
				// Cleared so that a repeated fetch, for example after rotation, does not append a
				// second copy of the quiz.
				arrQuizzes.clear();
			}

			// Token fallback order is the real token, then the dummy token, then "-1", so the path
			// segment is never empty: with no stored tokens the URL ends in "/-1/" followed by the
			// quiz id.
			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}

			String url = "https://api.service.example/v1/api/quiz/getQuiz/" + userToken + "/"
					+ quizId;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Get Quiz: " + quizId);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Get Quiz Response: "
										+ jsonRes.toString());
								// If "data" is missing, getJSONArray throws; the exception is
								// logged, and the finally block hides the loader while the list
								// and the no-data text both stay hidden.
								JSONArray jsonArrQuizzes = jsonRes
										.getJSONArray("data");
								if (jsonArrQuizzes != null
										&& jsonArrQuizzes.length() > 0) {
									// Only the first entry is used, even if the array holds more.
									JSONObject jsonQuiz = jsonArrQuizzes
											.getJSONObject(0);
									quiz = ChatRoomApi.getQuizFromJson(jsonQuiz);

									if (quiz != null) {
										arrQuizzes.add(quiz);
										// The adapter gets this fragment as its QuizActivities
										// callback and is rebuilt on each successful fetch.
										adapterQuizzes = new QuizAdapter(
												activity,
												DialogFragmentQuiz.this,
												arrQuizzes, listType, "",
												"");
										lvQuizzes.setAdapter(adapterQuizzes);
										txtNoData.setVisibility(View.GONE);
										rlContent.setVisibility(View.VISIBLE);

										// The shown event is reported once per successful fetch,
										// so a refetch after rotation reports it again.
										if (quizType == 2) {
											registerTrackingEvent(
													37,
													notifyId);
											FlurryAgent
													.logEvent("Track Popup Poll Shown");
										} else if (quizType == 1) {
											registerTrackingEvent(
													34,
													notifyId);
											FlurryAgent
													.logEvent("Track Popup Quiz Shown");
										}
									} else {
										txtNoData.setVisibility(View.VISIBLE);
										rlContent.setVisibility(View.GONE);
									}
								} else {
									txtNoData.setVisibility(View.VISIBLE);
									rlContent.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							} finally {
								// Runs whether parsing succeeded or threw, so the loader never
								// stays visible after a response.
								if (loaderQuiz != null) {
									loaderQuiz.setVisibility(View.GONE);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							// Any network or HTTP failure leaves the user with the no-data
							// message.
							Log.e(TAG, "Get Quiz Error: " + e.getMessage());
							if (loaderQuiz != null) {
								loaderQuiz.setVisibility(View.GONE);
							}
							txtNoData.setVisibility(View.VISIBLE);
							rlContent.setVisibility(View.GONE);
						}
					}) {
				// Sends the stored access token, or an empty string if none was ever saved; the
				// other three requests build the same header.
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
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Answers travel as path segments of a GET request, with an empty schedule id replaced by
	 * "-1": token "abc", no schedule, quiz "q7" and answer 2 produce ".../abc/-1/q7/2".
	 */
	private void setQuizAnswerAPI(String quizId, String scheduleId, int answerId) {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}

			String url = "https://api.service.example/v1/api/activity/setQuizAnswer/"
					+ userToken
					+ "/"
					+ (Util.isEmptyString(scheduleId) ? "-1" : scheduleId)
					+ "/" + quizId + "/" + answerId;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Set Quiz Answer: " + quizId + "/" + answerId);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Set Quiz Answer Response: "
										+ jsonRes.toString());
								// The response body is not inspected: any successful JSON reply
								// refreshes the row, marks the action taken and reports the played
								// event.
								adapterQuizzes.notifyDataSetChanged();
								isActionTaken = true;
								if (quizType == 2) {
									registerTrackingEvent(
											38,
											notifyId);
									FlurryAgent
											.logEvent("Track Popup Poll Played");
								} else if (quizType == 1) {
									registerTrackingEvent(
											35,
											notifyId);
									FlurryAgent
											.logEvent("Track Popup Quiz Played");
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							// Failure is only logged: the quiz stays marked submitted from
							// submitQuizAnswer, and isActionTaken stays false, so onDestroy still
							// reports a close.
							Log.e(TAG,
									"Set Answer Quiz Error: " + e.getMessage());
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
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	private void getQuizResultAPI(int pos) {
		try {
			// Captured as final so the response listener updates the same object the adapter is
			// showing.
			final Quiz quizLocal = arrQuizzes.get(pos);

			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}

			// The id comes from the quiz field rather than quizLocal; with only one entry in
			// arrQuizzes, both refer to the same quiz.
			String url = "https://api.service.example/v1/api/quiz/getQuizResult/" + userToken + "/"
					+ quiz.getId();
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Get Quiz Result: " + quiz.getId());

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Get Quiz Result Response: "
										+ jsonRes.toString());
								JSONArray jsonArrQuizzes = jsonRes
										.getJSONArray("data");
								// An empty or missing data array throws here and is logged,
								// leaving the quiz unchanged.
								JSONObject jsonQuiz = jsonArrQuizzes
										.getJSONObject(0);
								Quiz quizResult = ChatRoomApi
										.getQuizFromJson(jsonQuiz);

								// Results are applied only to a quiz that has a selected answer
								// and was submitted; otherwise the response is discarded.
								if (quizLocal != null && quizLocal.getAnswer() > 0 
										&& quizLocal.isSubmit()) {
									// In the result payload the four option fields are parsed to
									// ints and passed to setVotes as the per-option counts.
									quizLocal.setVotes(
											Util.parseInt(quizResult.getOpt1()),
											Util.parseInt(quizResult.getOpt2()),
											Util.parseInt(quizResult.getOpt3()),
											Util.parseInt(quizResult.getOpt4()));
									quizLocal.setTxtAnswer(quizResult.getOpt1());
									Log.e(TAG,
											quizLocal.getId()
													+ "- Correct correct answer: ");
									quizLocal.setCorrectAnswer(quizResult
											.getAnswer());
									quizLocal.setSubmitCount(quizResult
											.getSubmitCount());
									// Only this refresh makes the fetched counts visible in the
									// list.
									adapterQuizzes.notifyDataSetChanged();
								}
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							Log.e(TAG, "Get Quiz Result Error: " + e.getMessage());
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
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	// OnClickListener
	// ----------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onClick(View v) {
		try {
			// Only the share icon is routed here; the close icon has its own listener.
			switch (v.getId()) {
			case R.id.img_popup_share:
				FlurryAgent.logEvent("SharePopup Click");
				// Uses the stored share link, falling back to the appUrl string resource when none
				// is stored.
				String strLink = sharedPref.getString(
						"bitlyUrl", "");
				if (Util.isEmptyString(strLink)) {
					strLink = getResources().getString(R.string.appUrl);
				}
				Intent intent = Util.getShareIntent(activity,
						2, strLink, "");
				// When no share intent is produced, the tap does nothing.
				if (intent != null) {
					activity.startActivity(Intent.createChooser(intent,
							getResources()
									.getString(R.string.title_share_dialog)));
				}
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	// Google AdBanner
	// ----------------------------------------------------------------------------------------------------------------------------------

	private PublisherAdView adViewPub;

	/**
	 * Resumes the AdMob view if one exists and loads the Adtech banner; startAdTechBanner loads
	 * only when preferences still select Adtech.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (adViewPub != null) {
				adViewPub.resume();
			}
			startAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onPause() {
		// The AdMob view is paused before the fragment's own pause, and the Adtech banner stopped
		// after it.
		try {
			if (adViewPub != null) {
				adViewPub.pause();
			}
			super.onPause();
			stopAdTechBanner();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	// AdBannerActivities
	// ----------------------------------------------------------------------------------------------------------------------------------
	private AdtechBannerView adBannerAdTech = null;
	/**
	 * Holds whichever banner was created; it is shown on a successful load and hidden on failure
	 * or when banners are disabled.
	 */
	private RelativeLayout rlAdContainer = null;
	private boolean isAdLoaded = false;

	@Override
	public void checkAndShowAdBanner(Activity activity,
			SharedPreferences sharedPref) {
		try {
			Log.e(TAG, "checkAndShowAdBanner called");
			// When the flag is set but the stored type is neither 1 nor 2, no banner is created
			// and the container's visibility is left as inflated.
			if (sharedPref.getBoolean(
					"isAdBannerEnabledPopup", false)) {
				Log.e(TAG, "Ad Banner is enabled");
				// 1 = AdMob, 2 = Adtech
				if (1 == sharedPref
						.getInt("bottomPopupAdBannerType",
								0)) {
					initAdMobBanner(
							activity,
							rlAdContainer,
							sharedPref
									.getString(
											"bottomPopupAdBannerId",
											""));
				} else if (2 == sharedPref
						.getInt("bottomPopupAdBannerType",
								0)) {
					initAdTechBanner(
							activity,
							rlAdContainer,
							sharedPref
									.getString(
											"bottomPopupAdBannerId",
											""));
				}
			} else {
				Log.e(TAG, "Ad Banner is disabled");
				hideAdBanner(rlAdContainer);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Builds and attaches the Adtech view but does not load it; loading happens in
	 * startAdTechBanner from onResume, which runs after onCreateView has created the view.
	 */
	@Override
	public void initAdTechBanner(Activity activity,
			final RelativeLayout rlContainer, String alias) {
		try {
			Log.e(TAG, "initAdTechBanner called");
			adBannerAdTech = new AdtechBannerView(activity);
			final AdtechAdConfiguration config = new AdtechAdConfiguration(
					getResources().getString(
							com.adtech.mobilesdk.R.string.app_name));

			config.setDomain("a.adtech.de");
			config.setAlias(alias);
			config.setNetworkId(1575);
			config.setSubnetworkId(1);
			config.enableImageBannerResize(true);

			adBannerAdTech.setAdConfiguration(config);

			adBannerAdTech.setViewCallback(new AdtechBannerViewCallback() {
				@Override
				public void onAdSuspend() {
				}

				@Override
				public void onAdSuccess() {
					try {
						Log.e(TAG, "Adtech onAdSuccess");
						showAdBanner(rlContainer);
						isAdLoaded = true;
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}

				@Override
				public void onAdResume() {
				}

				@Override
				public void onAdLeave() {
				}

				@Override
				public void onAdFailure(ErrorCause cause) {
					try {
						Log.e(TAG, "Adtech onAdFailure: " + cause.toString());
						hideAdBanner(rlContainer);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			});

			// Clearing the container first means a repeated initialisation replaces the old banner
			// instead of stacking a second one.
			rlContainer.removeAllViews();
			rlContainer.addView(adBannerAdTech);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void startAdTechBanner() {
		try {
			if (sharedPref.getBoolean(
					"isAdBannerEnabledPopup", false)
					&& 2 == sharedPref
							.getInt("bottomPopupAdBannerType",
									0)) {
				if (adBannerAdTech != null) {
					adBannerAdTech.load();
				} else {
					Log.e(TAG, "startAdTechBanner: adBannerAdTech is null");
				}
				Log.e(TAG, "Ad Tech Banner is loaded");
			} else {
				Log.e(TAG, "Ad Tech Banner is not loaded");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void stopAdTechBanner() {
		try {
			if (sharedPref.getBoolean(
					"isAdBannerEnabledPopup", false)
					&& 2 == sharedPref
							.getInt("bottomPopupAdBannerType",
									0)) {
				if (adBannerAdTech != null) {
					adBannerAdTech.stop();
				} else {
					Log.e(TAG, "stopAdTechBanner: adBannerAdTech is null");
				}
				
				Log.e(TAG, "Ad Tech Banner stopped");	
			} else {
				Log.e(TAG, "Ad Tech Banner not stopped");
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}catch (Error e) {
			Log.e(TAG, e);	
		}
	}

	/**
	 * Unlike the Adtech path, the request is sent right away, so the view is in the container
	 * before any listener callback shows or hides it.
	 */
	@Override
	public void initAdMobBanner(Activity activity,
			final RelativeLayout rlContainer, String adUnitId) {
		try {
			Log.e(TAG, "initAdMobBanner called");
			adViewPub = new PublisherAdView(activity);
			adViewPub.setAdSizes(AdSize.BANNER);
			adViewPub.setAdUnitId(adUnitId);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.build();
			adViewPub.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					isAdLoaded = true;
					Log.e(TAG, "onAdLoaded");
					showAdBanner(rlContainer);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					isAdLoaded = false;
					Log.e(TAG, "onAdFailedToLoad");
					// The error code is only logged; every failure hides the container the same
					// way.
					switch (errorCode) {
					case AdRequest.ERROR_CODE_INTERNAL_ERROR:
						Log.e(TAG, "error code: internal error");
						break;
					case AdRequest.ERROR_CODE_INVALID_REQUEST:
						Log.e(TAG, "error code: invalid request");
						break;
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						Log.e(TAG, "error code: network error");
						break;
					case AdRequest.ERROR_CODE_NO_FILL:
						Log.e(TAG, "error code: no fill");
						break;
					}

					hideAdBanner(rlContainer);
				}

				@Override
				public void onAdOpened() {
					Log.e(TAG, "onAdOpened");
				}

				@Override
				public void onAdClosed() {
					Log.e(TAG, "onAdClosed");
				}

				@Override
				public void onAdLeftApplication() {
					Log.e(TAG, "onAdLeftApplication");
				}
			});
			adViewPub.loadAd(adRequest);

			rlContainer.removeAllViews();
			rlContainer.addView(adViewPub);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Tolerates a null container, which the ad callbacks may pass if the layout lacked it.
	 */
	@Override
	public void showAdBanner(final RelativeLayout rlAdContainer) {
		try {
			Log.e(TAG, "showAdBanner called");
			if (rlAdContainer != null) {
				rlAdContainer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the empty banner area takes no space.
	 */
	@Override
	public void hideAdBanner(final RelativeLayout rlAdContainer) {
		try {
			Log.e(TAG, "hideAdBanner called");
			if (rlAdContainer != null) {
				rlAdContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Sends a GET whose result is only logged; the path is the user token, then the notification
	 * id, then the event code, with the same token fallback as the other requests.
	 */
	private void registerTrackingEvent(final int eventType, String notifyId) {
		try {
			String userToken = Util.getUserTokenNew(activity);
			if (Util.isEmptyString(userToken)) {
				userToken = Util.getUserDummyTokenNew(activity);
				if (Util.isEmptyString(userToken)) {
					userToken = "-1";
				}
			}
			String url = "https://api.service.example/v1/api/activity/setUserActivity/" + userToken + "/"
					+ notifyId + "/" + eventType;
			Uri.Builder builder = Uri.parse(url).buildUpon();
			Log.e(TAG, "Set Popup Tracking Event: " + eventType + "- "
					+ notifyId);

			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
					Request.Method.GET, builder.toString(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonRes) {
							try {
								Log.e(TAG, "Set Popup Tracking Event Response: "
										+ eventType + "- " + jsonRes.toString());
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							Log.e(TAG, "Set Popup Tracking Event Error: "
									+ eventType + "- " + e.getMessage());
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
			AppContext.getInstance().addToRequestQueue(jsonObjRequest);
		} catch (Exception e) {
			Log.e(TAG, e);
		}catch (Error e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * A retained fragment is not destroyed on rotation, so this runs once, when the dialog really
	 * goes away; it releases the AdMob view first.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (adViewPub != null) {
				adViewPub.destroy();
			}
			super.onDestroy();
		} catch (Exception e) {
			Log.e(TAG, e);
		}

		// Reports a close only if no answer response arrived, using the same quizType split as the
		// shown and played events.
		if (!isActionTaken) {
			if (quizType == 2) {
				registerTrackingEvent(
						39,
						notifyId);
				FlurryAgent.logEvent("Track Popup Poll Closed");
			} else if (quizType == 1) {
				registerTrackingEvent(
						36,
						notifyId);
				FlurryAgent.logEvent("Track Popup Quiz Closed");
			}
		} else {
			Log.e(TAG, "Action taken");
		}
	}
}
