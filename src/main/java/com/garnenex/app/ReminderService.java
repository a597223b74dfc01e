package com.garnenex.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.synoto.icouch.util.Log;
import com.synoto.idubba.reminder.AlarmTask;

/**
 * Service To schedule a alarm.
 *
 */
public class ReminderService extends Service{
	
	private static final String TAG = "ReminderService::";
	
	/**Service start method @param, Retun value: int*/
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "Received start id " + startId + ": " + intent);
		// The system restarts the service after killing it. The restart intent may then be null.
		return START_STICKY; // run until explicitly stopped.
	}

	/**
	 * Service bound method.
	 * @params : Intent
	 * Return Type :IBinder 
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	private final IBinder mBinder = new ServiceBinder();
	
	/**
	 * Hands out the service object directly, so the client's cast works only within the same
	 * process.
	 */
	public class ServiceBinder extends Binder {
		ReminderService getService() {
			return ReminderService.this;
		}
	}
	
	/**
	 * Set a alarm
	 * @param reqTime
	 * @param notifyId
	 * @param programId
	 * @param programName
	 * @param programTime
	 * @param scheduleId
	 */
	public void setAlarm(long reqTime, long notifyId, String programId, String programName, String programTime, String scheduleId) {
		int notifyIdInt = 1;
		// A notifyId outside the int range falls back to 1. For example, 3000000000 becomes 1, so
		// all such alarms share id 1.
		if (notifyId >= Integer.MIN_VALUE && notifyId <= Integer.MAX_VALUE) {
			notifyIdInt = (int) notifyId;
		} else {
			Log.e(TAG, "NotifyId can not type cast to int from long");
		}
		// run() is called directly, so the task runs on the calling thread.
		new AlarmTask(this, reqTime, notifyIdInt, programId, programName, programTime, scheduleId).run();
	}
}
