/*
 * Schedules a one-shot alarm that starts NotifyServiceReminder at timeMillis, carrying the program
 * details as intent extras. The constructor only stores the context, the AlarmManager and the
 * values, and nothing is scheduled until run is called. Because run builds the intent and
 * registers it, a task can be handed to any Runnable executor or run directly.
 */
package com.synoto.idubba.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.synoto.icouch.util.Log;
import com.garnenex.app.NotifyServiceReminder;

/**
 * 
 * This Class Helps to Set Reminders
 *
 */

public class AlarmTask implements Runnable {
private static final String TAG = "AlarmTask::";

 // The android system alarm manager
 private final AlarmManager am;
 // Time to perform the alarm in milliseconds
 private final long timeMillis;
 private Context context;
 
 // Unique id to differentiate between various notifications
 private int notifyId;
 private String progId;
 private String progName;
 private String startTime;
 private String scheduleId;
 
 public AlarmTask(Context context, long timeMillis, int notifyId, String progId, String progName, String startTime, String scheduleId) {
	 this.context = context;
    // Get the AlarmManager service
	am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	this.timeMillis = timeMillis;
	this.notifyId = notifyId;
	this.progId = progId;
	this.progName = progName;
	this.startTime = startTime;
	this.scheduleId = scheduleId;
 }

 public void run() {
	  Intent i = new Intent(context, NotifyServiceReminder.class);
      i.putExtra("IntentNotify", true);
      i.putExtra("notifyId", notifyId);
      i.putExtra("ProgId", progId);
      i.putExtra("ProgName", progName);
      i.putExtra("ProgStartTime", startTime);
      i.putExtra("ScheduleId", scheduleId);
      // notifyId doubles as the PendingIntent request code, so a second task with the same id
      // reuses this PendingIntent. FLAG_UPDATE_CURRENT swaps in the newer extras, and set then
      // replaces the earlier alarm.
      PendingIntent pendingIntent = PendingIntent.getService(context, notifyId, i, PendingIntent.FLAG_UPDATE_CURRENT);
      Log.e("AlarmTasks::", "AlarmSet with pending Intent: "+pendingIntent);
      // RTC uses wall-clock time and does not wake the device, so a sleeping device handles the
      // alarm only after it next wakes past timeMillis.
      am.set(AlarmManager.RTC, timeMillis,pendingIntent);
 }
}
