/*
 * Binds each Quiz to a recycled list row and picks one of three states from the quiz's flags. An
 * unsubmitted quiz shows enabled options and a submit button. A submitted quiz without results
 * shows a spinner and asks the host for them. A quiz with results shows bars and right or wrong
 * marks. The submit listener copies the checked button's index into the quiz's answer, then hands
 * the quiz to the host. Each row's holder is built once and cached as its tag, so every bind must
 * reset what a previous quiz left behind, such as the check and the option drawables.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.bean.Quiz;
import com.synoto.icouch.interfaces.QuizActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.R;

import java.util.ArrayList;

/**
 * Quiz and poll rows: question, up to four options and a submit button; once submitted, the
 * results (a quiz: right and wrong shares and the correct option; a poll: each option's share).
 * Submitting and fetching results go to the QuizActivities host. listType 3 is the popup.
 */
public class QuizAdapter extends ArrayAdapter<Quiz> {
	/**
	 * Prefix passed to Log.e, so both catch blocks below log under this class.
	 */
	private static final String TAG = "QuizAdapter::";

	private Activity activity;
	private QuizActivities quizActivities;
	private ArrayList<Quiz> arrQuizzes;
	private Typeface typeface, typefaceBold;
	/**
	 * Labels for the result bars: four poll labels indexed by option, and two quiz labels for the
	 * right and wrong shares.
	 */
	private String[] strResultPoll, strResultQuiz;

	/**
	 * Views of one row, found once when the row is inflated; each four-slot array is indexed by
	 * option number minus one.
	 */
	static class ViewHolder {
		protected TextView txtQuestion, txtResultCount;
		protected RadioGroup rgQuiz;
		protected RadioButton[] rbOptions = new RadioButton[4];
		protected Button btnSubmit;
		protected FrameLayout flPbResults;
		protected RelativeLayout rlResults;
		protected RelativeLayout[] rlResult = new RelativeLayout[4];
		protected TextView[] txtResultName = new TextView[4], txtResultValue = new TextView[4];
		protected ProgressBar[] pbResult = new ProgressBar[4];
	}

	public QuizAdapter(Activity activity, QuizActivities quizActivities, ArrayList<Quiz> arrQuizzes, int listType, String progId, String scheduleId) {
		super(activity, R.layout.quiz_list_item, arrQuizzes);
		this.activity = activity;
		this.quizActivities = quizActivities;
		// listType (3 popup) and the program and schedule ids change nothing in a row
		this.arrQuizzes = arrQuizzes;
		typeface = CustomFont.get(activity);
		typefaceBold = CustomFont.getBold(activity);
		// Labels are looked up once here rather than on every getView call.
		strResultPoll = new String[] {activity.getString(R.string.quiz_result_poll_op1), activity.getString(R.string.quiz_result_poll_op2),
				activity.getString(R.string.quiz_result_poll_op3), activity.getString(R.string.quiz_result_poll_op4)};
		strResultQuiz = new String[] {activity.getString(R.string.quiz_result_quiz_op1), activity.getString(R.string.quiz_result_quiz_op2)};
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		try {
			// A null convertView means there is no recycled row, so one is inflated and its holder
			// built; otherwise the cached holder is reused.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.quiz_list_item, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.txtQuestion = (TextView) row.findViewById(R.id.txt_question);
				viewHolder.txtQuestion.setTypeface(typefaceBold);
				viewHolder.rgQuiz = (RadioGroup) row.findViewById(R.id.rg_quiz);
				int[] rbIds = {R.id.rb_option_1, R.id.rb_option_2, R.id.rb_option_3, R.id.rb_option_4};
				int[] rlIds = {R.id.rl_result_1, R.id.rl_result_2, R.id.rl_result_3, R.id.rl_result_4};
				// Name and value texts are paired by id: option i's name is txt_result_(2i+1) and
				// its value the next id, so option 1 uses txt_result_1 and txt_result_2.
				int[] nameIds = {R.id.txt_result_1, R.id.txt_result_3, R.id.txt_result_5, R.id.txt_result_7};
				int[] valueIds = {R.id.txt_result_2, R.id.txt_result_4, R.id.txt_result_6, R.id.txt_result_8};
				int[] pbIds = {R.id.progressBar1, R.id.progressBar2, R.id.progressBar3, R.id.progressBar4};
				for (int i = 0; i < 4; i++) {
					viewHolder.rbOptions[i] = (RadioButton) row.findViewById(rbIds[i]);
					viewHolder.rbOptions[i].setTypeface(typeface);
					viewHolder.rlResult[i] = (RelativeLayout) row.findViewById(rlIds[i]);
					viewHolder.txtResultName[i] = (TextView) row.findViewById(nameIds[i]);
					viewHolder.txtResultValue[i] = (TextView) row.findViewById(valueIds[i]);
					viewHolder.pbResult[i] = (ProgressBar) row.findViewById(pbIds[i]);
				}
				viewHolder.btnSubmit = (Button) row.findViewById(R.id.btn_submit);
				viewHolder.flPbResults = (FrameLayout) row.findViewById(R.id.fl_pb_results);
				viewHolder.rlResults = (RelativeLayout) row.findViewById(R.id.rl_results);
				viewHolder.txtResultCount = (TextView) row.findViewById(R.id.txt_result_count);
				// The holder travels with the row, so a recycled convertView skips every
				// findViewById.
				row.setTag(viewHolder);
			}
			final ViewHolder holder = (ViewHolder) row.getTag();
			final Quiz quiz = arrQuizzes.get(position);

			holder.txtQuestion.setText(quiz.getQuestion());
			// Index i here matches rbOptions[i], rlResult[i] and an answer value of i + 1.
			String[] options = {quiz.getOpt1(), quiz.getOpt2(), quiz.getOpt3(), quiz.getOpt4()};
			// Clearing first stops a recycled row's selection from surviving; an answer outside 1
			// to 4 leaves every button unchecked.
			holder.rgQuiz.clearCheck();
			for (int i = 0; i < 4; i++) {
				// Empty options are GONE, so a two-option question shows only two buttons.
				holder.rbOptions[i].setVisibility(Util.isEmptyString(options[i]) ? View.GONE : View.VISIBLE);
				holder.rbOptions[i].setText(options[i]);
				// After submission the buttons are disabled, so the shown answer can't change.
				holder.rbOptions[i].setEnabled(!quiz.isSubmit());
				holder.rbOptions[i].setChecked(quiz.getAnswer() == i + 1);
				// Removes right or wrong marks a recycled row may carry; the results branch below
				// adds them back.
				holder.rbOptions[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			// The listener is replaced on every bind, so it captures this row's holder and quiz
			// and a recycled button acts for the current quiz.
			holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// With nothing checked this is -1, which matches no option; the quiz keeps
						// its earlier answer and is still submitted.
						int rbSelected = holder.rgQuiz.getCheckedRadioButtonId();
						for (int i = 0; i < 4; i++) {
							if (holder.rbOptions[i].getId() == rbSelected) {
								quiz.setAnswer(i + 1);
							}
						}
						// The host gets the quiz with its answer set, the clicked view and this
						// row's spinner frame.
						quizActivities.submitQuizAnswer(quiz, v, holder.flPbResults);
					} catch (Exception e) {
						Log.e(TAG, e);
					}
				}
			});

			// isSubmit is tested before isResult, so the results flag only matters once the quiz
			// is submitted.
			if (!quiz.isSubmit()) {
				holder.btnSubmit.setVisibility(View.VISIBLE);
				holder.flPbResults.setVisibility(View.GONE);
				holder.rlResults.setVisibility(View.GONE);
			} else if (!quiz.isResult()) {
				// Results are asked for once the answer is in
				holder.btnSubmit.setVisibility(View.GONE);
				holder.flPbResults.setVisibility(View.VISIBLE);
				holder.rlResults.setVisibility(View.GONE);
				// Runs on every bind in this state, so scrolling the row back into view asks again
				// until the quiz has results.
				quizActivities.showResults(position);
			} else {
				holder.btnSubmit.setVisibility(View.GONE);
				holder.flPbResults.setVisibility(View.GONE);
				holder.rlResults.setVisibility(View.VISIBLE);
				holder.txtResultCount.setText("" + quiz.getSubmitCount());
				// A quiz reads vote slots 1 and 2 and a poll reads slots 0 to 3, so the array
				// needs three or four entries.
				int[] votes = quiz.getVotes();
				if (quiz.getType() == 1) {
					// A quiz: the correct option marked right, a wrong pick marked wrong, and two
					// bars for the right and wrong shares (vote slots 1 and 2)
					int correct = quiz.getCorrectAnswer();
					// The range check keeps a correct answer of 0, or one above 4, from indexing
					// outside rbOptions.
					if (correct >= 1 && correct <= 4) {
						holder.rbOptions[correct - 1].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_right, 0);
					}
					// A wrong mark goes only on a valid pick that differs from the correct one; a
					// right pick gets only the right mark.
					if (quiz.getAnswer() != correct && quiz.getAnswer() >= 1 && quiz.getAnswer() <= 4) {
						holder.rbOptions[quiz.getAnswer() - 1].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_quiz_ans_wrong, 0);
					}
					for (int i = 0; i < 4; i++) {
						// A quiz uses only the first two result rows.
						holder.rlResult[i].setVisibility(i < 2 ? View.VISIBLE : View.GONE);
					}
					for (int i = 0; i < 2; i++) {
						holder.txtResultName[i].setText(strResultQuiz[i]);
						// The value is shown as given, with a percent sign, and each bar is scaled
						// to the two shares together. Votes of 3 and 1 show "3%" and "1%" with
						// bars at 3 of 4 and 1 of 4.
						holder.txtResultValue[i].setText(votes[i + 1] + "%");
						holder.pbResult[i].setMax(votes[1] + votes[2]);
						holder.pbResult[i].setProgress(votes[i + 1]);
					}
				} else {
					// A poll: each option's share against the sum of all four
					int sum = votes[0] + votes[1] + votes[2] + votes[3];
					for (int i = 0; i < 4; i++) {
						// Result rows follow the same emptiness test as the option buttons.
						holder.rlResult[i].setVisibility(Util.isEmptyString(options[i]) ? View.GONE : View.VISIBLE);
						holder.txtResultName[i].setText(strResultPoll[i]);
						holder.txtResultValue[i].setText(votes[i] + "%");
						holder.pbResult[i].setMax(sum);
						holder.pbResult[i].setProgress(votes[i]);
					}
				}
			}
		} catch (Exception e) {
			// A failure partway leaves the row partly bound, but the row is still returned.
			Log.e(TAG, e);
		}
		return row;
	}
}
