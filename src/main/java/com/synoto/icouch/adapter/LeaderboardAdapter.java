/*
 * Binds LeaderboardRow items to rows of up to four text columns; numCols fixes how many columns
 * are visible for the whole adapter. The constructor loads the font, a highlight drawable for the
 * viewer's own row, and integer resources. These give a row weight sum for each column count and a
 * weight for each column. getView reuses rows through a ViewHolder in the view tag and sets the
 * row background from isMine. It then shows the first numCols columns with their text and weight
 * and hides the rest.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoto.icouch.bean.LeaderboardRow;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.garnenex.app.R;

import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter<LeaderboardRow> {
	private final String TAG = "LeaderboardAdapter::";

	private Activity context;
	private List<LeaderboardRow> arrLeaderboard;
	private Typeface typeface;
	/**
	 * Chosen once for the adapter. Values 1, 2 and 3 show that many columns, any value of 4 or
	 * more shows four, and values below 1 match no branch in getView.
	 */
	private int numCols;
	/**
	 * Drawn behind the row whose LeaderboardRow reports isMine.
	 */
	private Drawable meDrawable;
	/**
	 * Weight sum given to the row layout when one, two, three or four columns are shown, read from
	 * integer resources.
	 */
	private int weightSum1, weightSum2, weightSum3, weightSum4;
	/**
	 * Per-column layout weights. A column gets the same weight whatever the column count; only the
	 * row's weight sum changes.
	 */
	private int weightCol1, weightCol2, weightCol3, weightCol4;

	public LeaderboardAdapter(@SuppressWarnings("hiding") Activity context,
			List<LeaderboardRow> arrLeaderboard, int numCols) {

		super(context, R.layout.leaderboard_item, arrLeaderboard);

		// A failure is logged, and any field not yet loaded keeps 0 or null.
		try {
			this.context = context;
			this.arrLeaderboard = arrLeaderboard;
			this.numCols = numCols;

			typeface = CustomFont.get(context);

			meDrawable = context.getResources().getDrawable(
					R.drawable.leaderboard_row_me);

			weightSum1 = context.getResources().getInteger(
					R.integer.weight_sum_cols_1);
			weightSum2 = context.getResources().getInteger(
					R.integer.weight_sum_cols_2);
			weightSum3 = context.getResources().getInteger(
					R.integer.weight_sum_cols_3);
			weightSum4 = context.getResources().getInteger(
					R.integer.weight_sum_cols_4);

			weightCol1 = context.getResources().getInteger(
					R.integer.weight_col_1);
			weightCol2 = context.getResources().getInteger(
					R.integer.weight_col_2);
			weightCol3 = context.getResources().getInteger(
					R.integer.weight_col_3);
			weightCol4 = context.getResources().getInteger(
					R.integer.weight_col_4);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			/********** Initialize Holder Pattern **************/
			
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.leaderboard_item, parent,
						false);

				final ViewHolder viewHolder = new ViewHolder();

				viewHolder.txtCol1 = (TextView) view
						.findViewById(R.id.txt_leaderboard_col1);
				viewHolder.txtCol1.setTypeface(typeface);

				viewHolder.txtCol2 = (TextView) view
						.findViewById(R.id.txt_leaderboard_col2);
				viewHolder.txtCol2.setTypeface(typeface);

				viewHolder.txtCol3 = (TextView) view
						.findViewById(R.id.txt_leaderboard_col3);
				viewHolder.txtCol3.setTypeface(typeface);

				viewHolder.txtCol4 = (TextView) view
						.findViewById(R.id.txt_leaderboard_col4);
				viewHolder.txtCol4.setTypeface(typeface);

				viewHolder.llParent = (LinearLayout) view
						.findViewById(R.id.ll_parent);

				viewHolder.llLeaderboardRow = (LinearLayout) view
						.findViewById(R.id.ll_leaderboard_row);

				view.setTag(viewHolder);
			} else {
				view = convertView;
			}

			// Works for both branches, because each inflated row stores its holder as its tag.
			final ViewHolder holder = (ViewHolder) view.getTag();

			/************** Set Data **********************/
			
			LeaderboardRow leaderboardRow = arrLeaderboard.get(position);

			// The transparent branch is needed because a recycled row may still carry the
			// highlight from an earlier own row.
			if (leaderboardRow.isMine()) {
				holder.llParent.setBackgroundDrawable(meDrawable);
			} else {
				holder.llParent.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			}

			// Each branch sets the weight sum first, then the visibility, text and weight of every
			// column it shows, and hides the others. This way a recycled row shows exactly this
			// count. For example, numCols 2 uses weightSum2, shows col1 with weightCol1 and col2
			// with weightCol2, and hides col3 and col4.
			if (numCols == 1) {

				holder.llLeaderboardRow.setWeightSum(weightSum1);

				holder.txtCol1.setVisibility(View.VISIBLE);
				holder.txtCol1.setText(leaderboardRow.getCol1());
				// The existing layout params object is changed in place rather than replaced. The
				// cast requires the column to sit directly inside a LinearLayout.
				LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.txtCol1
						.getLayoutParams();
				llParams.weight = weightCol1;

				holder.txtCol2.setVisibility(View.GONE);
				holder.txtCol3.setVisibility(View.GONE);
				holder.txtCol4.setVisibility(View.GONE);

			} else if (numCols == 2) {

				holder.llLeaderboardRow.setWeightSum(weightSum2);

				holder.txtCol1.setVisibility(View.VISIBLE);
				holder.txtCol1.setText(leaderboardRow.getCol1());
				LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.txtCol1
						.getLayoutParams();
				llParams.weight = weightCol1;

				holder.txtCol2.setVisibility(View.VISIBLE);
				holder.txtCol2.setText(leaderboardRow.getCol2());
				LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) holder.txtCol2
						.getLayoutParams();
				llParams1.weight = weightCol2;

				holder.txtCol3.setVisibility(View.GONE);
				holder.txtCol4.setVisibility(View.GONE);

			} else if (numCols == 3) {

				holder.llLeaderboardRow.setWeightSum(weightSum3);

				holder.txtCol1.setVisibility(View.VISIBLE);
				holder.txtCol1.setText(leaderboardRow.getCol1());
				LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.txtCol1
						.getLayoutParams();
				llParams.weight = weightCol1;

				holder.txtCol2.setVisibility(View.VISIBLE);
				holder.txtCol2.setText(leaderboardRow.getCol2());
				LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) holder.txtCol2
						.getLayoutParams();
				llParams1.weight = weightCol2;

				holder.txtCol3.setVisibility(View.VISIBLE);
				holder.txtCol3.setText(leaderboardRow.getCol3());
				LinearLayout.LayoutParams llParams2 = (LinearLayout.LayoutParams) holder.txtCol3
						.getLayoutParams();
				llParams2.weight = weightCol3;

				holder.txtCol4.setVisibility(View.GONE);

			} else if (numCols >= 4) {

				holder.llLeaderboardRow.setWeightSum(weightSum4);

				holder.txtCol1.setVisibility(View.VISIBLE);
				holder.txtCol1.setText(leaderboardRow.getCol1());
				LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.txtCol1
						.getLayoutParams();
				llParams.weight = weightCol1;

				holder.txtCol2.setVisibility(View.VISIBLE);
				holder.txtCol2.setText(leaderboardRow.getCol2());
				LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) holder.txtCol2
						.getLayoutParams();
				llParams1.weight = weightCol2;

				holder.txtCol3.setVisibility(View.VISIBLE);
				holder.txtCol3.setText(leaderboardRow.getCol3());
				LinearLayout.LayoutParams llParams2 = (LinearLayout.LayoutParams) holder.txtCol3
						.getLayoutParams();
				llParams2.weight = weightCol3;

				holder.txtCol4.setVisibility(View.VISIBLE);
				holder.txtCol4.setText(leaderboardRow.getCol4());
				LinearLayout.LayoutParams llParams3 = (LinearLayout.LayoutParams) holder.txtCol4
						.getLayoutParams();
				llParams3.weight = weightCol4;

			}

		} catch (Exception e) {
			Log.e(TAG, e);
		}

		// Returns null if an exception came before the view was inflated or reused; otherwise
		// returns the row, even if binding stopped partway.
		return view;
	}

	/************* ViewHolder Class ****************/
	
	static class ViewHolder {
		protected TextView txtCol1, txtCol2, txtCol3, txtCol4;
		protected LinearLayout llParent, llLeaderboardRow;
	}

}
