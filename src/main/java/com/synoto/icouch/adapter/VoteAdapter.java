/*
 * Binds a vote list of contestants in one of two modes chosen at construction. In multi-vote mode
 * each row has its own Vote button, and a click passes that contestant to
 * VoteActivities.submitVote. In single-vote mode each row shows a radio button. Tapping the radio
 * or the row marks that contestant voted, clears every other contestant, and rebinds the list. The
 * adapter-level isVoted flag, changed through setVoted, locks the radio buttons and rows once a
 * vote is cast. Contestant images load from absolute URLs or from the server with a width query.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoto.icouch.bean.Contestant;
import com.synoto.icouch.interfaces.VoteActivities;
import com.synoto.icouch.model.RoundedImageView;
import com.synoto.icouch.model.UrlImageViewHelper;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.R;

import java.util.List;

public class VoteAdapter extends ArrayAdapter<Contestant>
{
	private static final String TAG = "VoteAdapter::";
	private Activity activity;
	private Typeface typeface = null;
	private List<Contestant> arrContestants;
	/**
	 * isMultiVote fixes the row mode for the adapter's life; isVoted locks the single-vote rows
	 * and can be changed later through setVoted.
	 */
	private boolean isMultiVote, isVoted;
	private VoteActivities voteActivities;
	private int enableColor, disableColor;
	private String reSizeUser;
	
	public VoteAdapter(Activity activity, List<Contestant> arrContestants, VoteActivities voteActivities, boolean isMultiVote, boolean isVoted, int imgWidthUser) 
	{
		super(activity, R.layout.vote_item, arrContestants);
		this.activity = activity;
		this.arrContestants = arrContestants;
		this.voteActivities = voteActivities;
		this.isMultiVote = isMultiVote;
		this.isVoted = isVoted;
		
		this.typeface = CustomFont.get(activity);
		
		this.enableColor = activity.getResources().getColor(R.color.txt_btn_select);
		this.disableColor = activity.getResources().getColor(R.color.text_disable_color);
		
		// The width query is appended only to relative image paths, for example "?width=96" when
		// imgWidthUser is 96.
		reSizeUser = "?width="+imgWidthUser;
	}
	
	/**
	 * Only stores the flag; rows show the change the next time getView runs, for example after
	 * notifyDataSetChanged.
	 */
	public void setVoted(boolean isVoted) 
	{
		this.isVoted = isVoted;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View view = null;
		ViewHolder holder;
		try
		{
			if(convertView == null)
			{
				view = activity.getLayoutInflater().inflate(R.layout.vote_item, null);
				holder = new ViewHolder();
				
				holder.imgUser = (RoundedImageView)view.findViewById(R.id.img_user);
				
				holder.rlParent = (RelativeLayout)view.findViewById(R.id.rl_vote_item);
				
				holder.rbVote = (RadioButton)view.findViewById(R.id.rb_vote);
				
				holder.txtName = (TextView)view.findViewById(R.id.txt_contestant_name);
				holder.txtName.setTypeface(typeface);
				
				holder.btnVote = (Button)view.findViewById(R.id.btn_vote);
				holder.btnVote.setTypeface(typeface);
				
				view.setTag(holder);
			}
			else
			{
				view = convertView;
			}
			
			final Contestant contestant = arrContestants.get(position);
			// Every bind resets the name, image and mode widgets, because a recycled row may have
			// shown another contestant.
			holder = (ViewHolder)view.getTag();
			
			holder.txtName.setText(contestant.getName());
			
			if(!Util.isEmptyString(contestant.getImage()))
			{
				try
				{
					String img = "";
					if(contestant.getImage().contains("http://") || contestant.getImage().contains("https://"))
					{
						img = contestant.getImage();
					}
					else
					{
						img = Util.getServerStreamingUrl(activity) + contestant.getImage()+reSizeUser;
					}
					
					UrlImageViewHelper.setUrlDrawable(holder.imgUser, img, R.drawable.default_user);
				}
				catch(Exception e)
				{
					holder.imgUser.setImageResource(R.drawable.default_user);
					Log.e(TAG, e);
				}
			}
			else
			{
				holder.imgUser.setImageResource(R.drawable.default_user);
			}
			
			// Multi-vote mode shows the button and hides the radio, and single-vote mode does the
			// reverse, so each row shows only one control.
			if(isMultiVote)
			{
				holder.btnVote.setVisibility(View.VISIBLE);
				holder.rbVote.setVisibility(View.GONE);
				
				// A contestant already voted for gets a disabled "Voted" button; otherwise the
				// button is enabled, labelled "Vote", and submits this contestant on click.
				if(contestant.isVoted())
				{
					holder.btnVote.setEnabled(false);
					holder.btnVote.setTextColor(disableColor);
					holder.btnVote.setText("Voted");
				}
				else
				{
					holder.btnVote.setEnabled(true);
					holder.btnVote.setTextColor(enableColor);
					holder.btnVote.setText("Vote");
					holder.btnVote.setOnClickListener(new View.OnClickListener() 
					{	
						@Override
						public void onClick(View v) 
						{
							voteActivities.submitVote(contestant);
						}
					});
				}
			}
			else
			{
				holder.rbVote.setVisibility(View.VISIBLE);
				holder.btnVote.setVisibility(View.GONE);
				
				// The radio check state and the highlighted name background both mirror the
				// contestant's own voted flag.
				holder.rbVote.setChecked(contestant.isVoted());
				
				if(contestant.isVoted())
					holder.txtName.setBackgroundColor(activity.getResources().getColor(R.color.vote_contestant_name_back_selected));
				else
					holder.txtName.setBackgroundColor(activity.getResources().getColor(R.color.vote_contestant_name_back));
				
				// Once the adapter-level isVoted is true, both the radio and the row are disabled,
				// so the selection can no longer change.
				if(isVoted)
				{
					holder.rbVote.setEnabled(false);
					holder.rlParent.setEnabled(false);
				}
				else
				{
					holder.rbVote.setEnabled(true);
					holder.rlParent.setEnabled(true);
					
					// Selection is exclusive: with three contestants, a tap at position 1 leaves
					// the flags false, true, false, skipping null entries. notifyDataSetChanged
					// then rebinds every row so the radio buttons match.
					holder.rbVote.setOnClickListener(new View.OnClickListener() 
					{	
						@Override
						public void onClick(View v) 
						{
							for(int i = 0; i < arrContestants.size(); i++)
							{
								Contestant contes = arrContestants.get(i);
								
								if(contes != null)
								{
									if(i == position)
									{
										Log.e(TAG, "Vote for: " + contes.getName() + ", id: " + contes.getId());
										contes.setVoted(true);
									}
									else
									{
										contes.setVoted(false);
									}
								}
							}
							
							notifyDataSetChanged();
						}
					});
					
					// Tapping anywhere on the row applies the same exclusive selection as tapping
					// the radio button.
					holder.rlParent.setOnClickListener(new View.OnClickListener() 
					{	
						@Override
						public void onClick(View v) 
						{
							for(int i = 0; i < arrContestants.size(); i++)
							{
								Contestant contes = arrContestants.get(i);
								
								if(contes != null)
								{
									if(i == position)
									{
										Log.e(TAG, "Vote for: " + contes.getName() + ", id: " + contes.getId());
										contes.setVoted(true);
									}
									else
									{
										contes.setVoted(false);
									}
								}
							}
							
							notifyDataSetChanged();
						}
					});
				}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
		
		return view;
	}
	
	static class ViewHolder 
	{
		protected RoundedImageView imgUser;
		protected RadioButton rbVote;
		protected TextView txtName;
		protected Button btnVote;
		protected RelativeLayout rlParent;
	}
}
