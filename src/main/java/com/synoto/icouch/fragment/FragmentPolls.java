/*
 * Lists a program's polls and quizzes and handles their submit and result steps through the
 * QuizActivities callbacks. loadPolls fetches one page and replaces the list, also forgetting
 * which results were requested. submitQuizAnswer posts the chosen option and on success marks the
 * quiz submitted so its row redraws. showResults, given a row position, fetches that quiz's
 * tallies at most once at a time and copies them into the same Quiz object. The adapter shares
 * arrQuizzes, so changes show after notifyDataSetChanged.
 */
package com.synoto.icouch.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoto.icouch.adapter.QuizAdapter;
import com.synoto.icouch.api.ChatRoomApi;
import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.interfaces.QuizActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.InternetConnectivity;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.flurry.android.FlurryAgent;
import com.garnenex.app.R;
import com.garnenex.app.RegisterHome;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The lounge's polls and quizzes of a program (ChatRoomApi.getAllQuizzes), one QuizAdapter row
 * each; a submitted answer (ChatRoomApi.submitQuizAnswer) shows the results
 * (ChatRoomApi.getQuizResult), as do the ones answered before.
 */
public class FragmentPolls extends Fragment implements QuizActivities {

	private static final String TAG = "FragmentPolls";
	private static final String BUNDLE_EXTRA_SCHEDULE_ID = "scheduleId";
	private static final String BUNDLE_EXTRA_PROG_ID = "progId";

	private FragmentActivity activity;
	private String schedId = "", progId = "";
	/**
	 * Only offset 0 with this size is requested, so a program with more than 30 quizzes shows its
	 * first 30.
	 */
	private int pageSize = 30;

	private ListView lvPolls;
	private ProgressBar loader;
	private TextView txtNoData;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private ArrayList<Quiz> arrQuizzes = new ArrayList<Quiz>();
	private QuizAdapter adapterPolls;
	/** Quizzes whose results were asked for, so a row asks only once. */
	private Set<String> setResultsAsked = new HashSet<String>();

	public static FragmentPolls newInstance(String schedId, String progId, String progHashTag, String progName,
			int actionBarHeight) {
		FragmentPolls fragmentPolls = new FragmentPolls();
		Bundle args = new Bundle();
		args.putString(BUNDLE_EXTRA_SCHEDULE_ID, schedId);
		args.putString(BUNDLE_EXTRA_PROG_ID, progId);
		fragmentPolls.setArguments(args);
		return fragmentPolls;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			schedId = getArguments().getString(BUNDLE_EXTRA_SCHEDULE_ID);
			progId = getArguments().getString(BUNDLE_EXTRA_PROG_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_polls, container, false);
		try {
			activity = getActivity();
			lvPolls = (ListView) view.findViewById(R.id.lv_polls);
			loader = (ProgressBar) view.findViewById(R.id.pb_polls);
			txtNoData = (TextView) view.findViewById(R.id.txt_no_polls);
			txtNoData.setTypeface(CustomFont.get(activity));
			// The fragment passes itself as the QuizActivities callback, so the rows call
			// submitQuizAnswer and showResults here.
			adapterPolls = new QuizAdapter(activity, this, arrQuizzes, 1, progId, schedId);
			lvPolls.setAdapter(adapterPolls);
			loadPolls();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return view;
	}

	/**
	 * Shown again in the lounge: the list is read again, new polls included.
	 */
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		// lvPolls is null until onCreateView runs, so a visibility change before then loads
		// nothing; the first load comes from onCreateView.
		if (visible && lvPolls != null) {
			FlurryAgent.logEvent("Tab ProgramPolls");
			loadPolls();
		}
	}

	private void loadPolls() {
		// With no connection nothing is fetched; the rows stay as they are and the no-connection
		// text is shown.
		if (!InternetConnectivity.isInternetConnected(activity)) {
			txtNoData.setText(getResources().getString(R.string.no_data_internet));
			txtNoData.setVisibility(View.VISIBLE);
			return;
		}
		loader.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, List<Quiz>>() {
			@Override
			protected List<Quiz> doInBackground(Void... params) {
				return ChatRoomApi.getAllQuizzes(activity, progId, 0, pageSize);
			}

			@Override
			protected void onPostExecute(List<Quiz> arrQuizzesAsync) {
				try {
					loader.setVisibility(View.GONE);
					// Clearing the asked set with the list lets each reloaded quiz still lacking
					// results ask for them once more.
					arrQuizzes.clear();
					setResultsAsked.clear();
					// A null result leaves the list empty, which shows the no-polls text below.
					if (arrQuizzesAsync != null)
						arrQuizzes.addAll(arrQuizzesAsync);
					adapterPolls.notifyDataSetChanged();
					txtNoData.setText(getResources().getString(R.string.txt_no_polls));
					txtNoData.setVisibility(arrQuizzes.size() > 0 ? View.GONE : View.VISIBLE);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		}.execute();
	}

	/**
	 * Needs a registered user and a chosen option; the results follow a tallied answer.
	 */
	@Override
	public void submitQuizAnswer(final Quiz quiz, final View btnSubmit, final View pbResult) {
		try {
			// Without a saved user token the registration screen opens and nothing is sent.
			if (Util.isEmptyString(Util.getUserTokenNew(activity))) {
				startActivity(new Intent(activity, RegisterHome.class));
				return;
			}
			// 0 means no option chosen; options run 1 to 4, matching opt1 to opt4.
			if (quiz.getAnswer() <= 0) {
				Util.showToast(activity, getResources().getString(R.string.no_poll_option_selected));
				return;
			}
			if (!InternetConnectivity.isInternetConnected(activity)) {
				Util.showToastNoInternet(activity);
				return;
			}
			FlurryAgent.logEvent(quiz.getType() == 1 ? "Lounge Quiz Played" : "Lounge Poll Played");
			btnSubmit.setVisibility(View.GONE);
			pbResult.setVisibility(View.VISIBLE);
			// A quiz with no schedule id of its own falls back to the one the fragment was opened
			// with.
			final String scheduleId = Util.isEmptyString(quiz.getScheduleId()) ? schedId : quiz.getScheduleId();
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					// The answer is sent as a decimal string; for example, option 3 is sent as
					// "3".
					return ChatRoomApi.submitQuizAnswer(activity, scheduleId, quiz.getId(), String.valueOf(quiz.getAnswer()));
				}

				@Override
				protected void onPostExecute(Boolean isSuccess) {
					try {
						if (isSuccess) {
							// the row redraws as submitted: spinner, options off, results asked for
							quiz.setSubmit(true);
							adapterPolls.notifyDataSetChanged();
						} else {
							// On failure the spinner and button swap back, so the user can submit
							// again.
							pbResult.setVisibility(View.GONE);
							btnSubmit.setVisibility(View.VISIBLE);
							Util.showToast(activity, getResources().getString(R.string.txt_api_error));
						}
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}.execute();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Poll results are each option's share; quiz results the right and wrong shares and the
	 * correct option.
	 */
	@Override
	public void showResults(int pos) {
		try {
			final Quiz quiz = arrQuizzes.get(pos);
			// add returns false when the id is already present, so a row redrawn while its request
			// runs does not start a second one. A quiz that already holds results returns at once.
			if (quiz.isResult() || !setResultsAsked.add(quiz.getId()))
				return;
			new AsyncTask<Void, Void, Quiz>() {
				@Override
				protected Quiz doInBackground(Void... params) {
					return ChatRoomApi.getQuizResult(activity, quiz.getScheduleId(), quiz.getId(), quiz.getType());
				}

				@Override
				protected void onPostExecute(Quiz quizResult) {
					try {
						if (quizResult != null) {
							// The result object carries each option's count as its option text;
							// each is parsed to an int. setVotes also sets isResult, so later
							// calls for this quiz return early.
							quiz.setVotes(Util.parseInt(quizResult.getOpt1()), Util.parseInt(quizResult.getOpt2()),
									Util.parseInt(quizResult.getOpt3()), Util.parseInt(quizResult.getOpt4()));
							quiz.setTxtAnswer(quizResult.getOpt1());
							quiz.setCorrectAnswer(quizResult.getAnswer());
							quiz.setSubmitCount(quizResult.getSubmitCount());
							adapterPolls.notifyDataSetChanged();
						} else {
							// asked again on the row's next redraw, not at once
							setResultsAsked.remove(quiz.getId());
						}
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			}.execute();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
