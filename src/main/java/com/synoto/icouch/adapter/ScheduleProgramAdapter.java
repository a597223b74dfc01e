/*
 * Binds program-schedule rows to a list, showing each program's name, its start time and a
 * reminder button with three states. The constructor loads labels, drawables, colours and the SDK
 * level once, and getView reuses them on every bind. Row widgets are found once per inflated row
 * and kept in a ViewHolder stored as the row's tag. On each bind, the reminder state is re-read
 * from ProgScheduleActivities and written back onto the Program. A click on an enabled button
 * hands the Program to that same interface's setReminder.
 */
package com.synoto.icouch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.synoto.icouch.bean.Program;
import com.synoto.icouch.interfaces.ProgScheduleActivities;
import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.garnenex.app.R;

import java.util.ArrayList;

public class ScheduleProgramAdapter extends ArrayAdapter<Program>
{
	private String TAG = "ScheduleProgramAdapter";
	private Typeface typeface, typefaceBold;
	private ArrayList<Program> arrProgData;
	private Activity context;
	private ProgScheduleActivities progScheduleActivities;
	/**
	 * The three button labels start as empty strings, so a failed resource lookup in the
	 * constructor leaves the buttons blank rather than null.
	 */
	private String strSetReminder = "", strSetReminderAlready = "", strSetReminderLive= "";
	/**
	 * Icons paired with the three labels: not yet set, already set, and on air.
	 */
	private Drawable imgSetReminder, imgSetReminderAlready, imgSetReminderLive;
	/**
	 * colorEnableBtn is used only for the clickable state and colorDisableBtn for both disabled
	 * states; sdkVersion is read once here, not on every bind.
	 */
	private int colorEnableBtn, colorDisableBtn, sdkVersion;
	private SharedPreferences sharedPref;
	
	public ScheduleProgramAdapter(Activity context, ProgScheduleActivities progScheduleActivities, ArrayList<Program> arrProgData) 
	{
		super(context, R.layout.schedule_prog_item, arrProgData);
		// Every lookup shares one try block, so an exception skips all the remaining assignments,
		// which keep their defaults, and the error is only logged.
		try
		{
			this.context = context;
			this.arrProgData = arrProgData;
			this.progScheduleActivities = progScheduleActivities;
			this.typeface = CustomFont.get(context);
			this.typefaceBold = CustomFont.getBold(context);
			this.sharedPref = context.getSharedPreferences("GarneNexSharedPref", Context.MODE_PRIVATE);
			this.strSetReminder = context.getResources().getString(R.string.btn_set_reminder);
			this.strSetReminderAlready = context.getResources().getString(R.string.btn_set_reminder_already);
			this.strSetReminderLive = context.getResources().getString(R.string.btn_set_reminder_live);
			this.imgSetReminder = getContext().getResources().getDrawable(R.drawable.btn_set_reminder);
			this.imgSetReminderAlready = getContext().getResources().getDrawable(R.drawable.btn_set_reminder_already);
			this.imgSetReminderLive = getContext().getResources().getDrawable(R.drawable.btn_on_air);
			this.colorEnableBtn = getContext().getResources().getColor(R.color.txt_btn_schedule_sel);
			this.colorDisableBtn = getContext().getResources().getColor(R.color.txt_btn_schedule_disable);
			this.sdkVersion = Build.VERSION.SDK_INT;
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = null;
		try
		{
			// A new row is inflated and its widgets are looked up only when there is no recycled
			// view; a recycled row already carries its ViewHolder in its tag.
			if(convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.schedule_prog_item, parent, false);
				final ViewHolder viewHolder = new ViewHolder();
				
				viewHolder.txtProgName = (TextView)row.findViewById(R.id.txt_prog_name);
				viewHolder.txtProgName.setTypeface(typefaceBold);
				
				viewHolder.txtProgTime = (TextView)row.findViewById(R.id.txt_prog_time);
				viewHolder.txtProgTime.setTypeface(typeface);
				
				viewHolder.txtProgTimeRotated = (TextView)row.findViewById(R.id.txt_prog_time);
				viewHolder.txtProgTimeRotated.setTypeface(typeface);
				
				viewHolder.btnSetReminder = (Button)row.findViewById(R.id.btn_set_reminder);
				viewHolder.btnSetReminder.setTypeface(typeface);
				
				row.setTag(viewHolder);
			}
			else
			{
				row = convertView;
			}
			
			// The holder always comes from the tag, whether the row is new or recycled, so both
			// paths share the binding code below.
			ViewHolder holder = (ViewHolder)row.getTag();
			final Program prog = arrProgData.get(position);
			
			// The start time is re-formatted from the "yyyy-MM-dd hh:mma" input pattern to the
			// shorter "MMM dd, hh:mma" display pattern.
			String strTime = Util.getStringFromDate(prog.getStartTimeChat(), "yyyy-MM-dd hh:mma", "MMM dd, hh:mma");
			
			// An empty name hides the name view entirely instead of showing a blank line.
			if(!Util.isEmptyString(prog.getName()))
			{
				holder.txtProgName.setVisibility(View.VISIBLE);
				holder.txtProgName.setText(prog.getName());
			}
			else
			{
				holder.txtProgName.setVisibility(View.GONE);
			}
			
			// Before Honeycomb, txtProgTime is shown; from Honeycomb on, txtProgTimeRotated is
			// shown, and the other of the pair is hidden.
			if(!Util.isEmptyString(prog.getStartTimeChat()))
			{
				if(sdkVersion < Build.VERSION_CODES.HONEYCOMB)
				{
					holder.txtProgTimeRotated.setVisibility(View.GONE);
					holder.txtProgTime.setVisibility(View.VISIBLE);
					holder.txtProgTime.setText(strTime);
				}
				else
				{
					holder.txtProgTime.setVisibility(View.GONE);
					holder.txtProgTimeRotated.setVisibility(View.VISIBLE);
					holder.txtProgTimeRotated.setText(strTime);
				}
			}
			else
			{
				// An empty start time still sets an empty text, so a recycled row cannot keep the
				// time of the program it showed before.
				if(sdkVersion < Build.VERSION_CODES.HONEYCOMB)
				{
					holder.txtProgTimeRotated.setVisibility(View.GONE);
					holder.txtProgTime.setVisibility(View.VISIBLE);
					holder.txtProgTime.setText("");
				}
				else
				{
					holder.txtProgTime.setVisibility(View.GONE);
					holder.txtProgTimeRotated.setVisibility(View.VISIBLE);
					holder.txtProgTimeRotated.setText("");
				}
			}
			
			// The reminder flag is refreshed from the interface on every bind; if that lookup
			// throws, the Program keeps its previous flag.
			try
			{
				prog.setReminderSet(progScheduleActivities.isReminderSet(prog.getScheduleId()));
			}
			catch(Exception e)
			{
				Log.e(TAG, e);
			}
			
			// Button state order: an existing reminder wins; otherwise a program that is running
			// now shows the live label; only otherwise is the button enabled.
			if(prog.isReminderSet())
			{
				holder.btnSetReminder.setText(strSetReminderAlready);
				holder.btnSetReminder.setEnabled(false);
				holder.btnSetReminder.setTextColor(colorDisableBtn);
				holder.btnSetReminder.setCompoundDrawablesWithIntrinsicBounds(imgSetReminderAlready, null, null, null);
			}
			else
			{
				// The live check runs only when both start and end times are present, and it uses
				// the same input pattern as the display formatting.
				if(!Util.isEmptyString(prog.getStartTimeChat()) && !Util.isEmptyString(prog.getEndTimeChat()) 
						&& Util.isScheduleRunning(prog.getStartTimeChat(), prog.getEndTimeChat(), "", "yyyy-MM-dd hh:mma"))
				{
					holder.btnSetReminder.setText(strSetReminderLive);
					holder.btnSetReminder.setEnabled(false);
					holder.btnSetReminder.setTextColor(colorDisableBtn);
					holder.btnSetReminder.setCompoundDrawablesWithIntrinsicBounds(imgSetReminderLive, null, null, null);
				}
				else
				{
					holder.btnSetReminder.setText(strSetReminder);
					holder.btnSetReminder.setEnabled(true);
					holder.btnSetReminder.setTextColor(colorEnableBtn);
					holder.btnSetReminder.setCompoundDrawablesWithIntrinsicBounds(imgSetReminder, null, null, null);
					// The listener captures this row's Program, so a click always refers to the
					// program bound most recently.
					holder.btnSetReminder.setOnClickListener(new View.OnClickListener() 
					{	
						@Override
						public void onClick(View v) 
						{
							try
							{
								if(progScheduleActivities != null)
									progScheduleActivities.setReminder(prog);
							}
							catch(Exception e)
							{
								Log.e(TAG, e);
							}
						}
					});
				}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, e);
		}
		return row;
	}
	
	static class ViewHolder 
	{
		protected TextView txtProgName;
		protected Button btnSetReminder;
		protected TextView txtProgTime, txtProgTimeRotated;
	}
}
