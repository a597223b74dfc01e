/*
 * Posts a program reminder notification when started with the IntentNotify extra set to true, then
 * stops itself. onStartCommand keeps the intent in previousIntent, and showNotification reads the
 * program and schedule details from its extras, builds the notification text and a SplashScreen
 * intent, and hands them to Util.generateCustomNotificationStructure. A start without the flag
 * stops the service at once, and the binder hands this instance back to local clients.
 */
package com.garnenex.app;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

public class NotifyServiceReminder extends Service {
	private NotificationManager mNM;
	private final String TAG = "NotifyServiceReminder::";
	public static final String INTENT_NOTIFY = "IntentNotify";

	/**
	 * Written in onStartCommand and read by showNotification, so a notification can only be built
	 * after a start command.
	 */
	private Intent previousIntent;

	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate()");
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand start id " + startId + ": " + intent);
		previousIntent = intent;
		// A missing extra reads as false, which sends the service straight to stopSelf.
		boolean isNotify = intent.getBooleanExtra(INTENT_NOTIFY, false);
		if (isNotify) {
			showNotification();
		} else {
			stopSelf();
		}

		// With START_NOT_STICKY, a killed process does not recreate the service until a new start
		// arrives.
		return START_NOT_STICKY;
	}

	private final IBinder mBinder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class ServiceBinder extends Binder {
		NotifyServiceReminder getService() {
			return NotifyServiceReminder.this;
		}
	}

	private void showNotification() {
		try {
			Log.e(TAG, "showNotification called...");
			Bundle bundle = previousIntent.getExtras();
			String progId = bundle.getString("ProgId");
			String progName = bundle.getString("ProgName");
			String progStartTime = bundle
					.getString("ProgStartTime");
			String scheduleId = bundle.getString("ScheduleId");
			// Bundle.getInt returns 0 when the key is missing.
			int notifyId = bundle.getInt("notifyId");
			// Only the clock part is kept: the start time is parsed with "yyyy-MM-dd hh:mma" and
			// reformatted as "hh:mma", and the message becomes that time, a colon and the program
			// name.
			String strTime = Util.getStringFromDate(progStartTime,
					"yyyy-MM-dd hh:mma", "hh:mma");
			String title = getResources().getString(
					R.string.str_reminder_noti_header);
			String message = strTime + ": " + progName;
			// Tapping the notification opens SplashScreen with the schedule and program ids as
			// extras.
			Intent prog_det_intent = new Intent(this, SplashScreen.class);
			prog_det_intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			prog_det_intent.putExtra("ScheduleId", scheduleId);
			prog_det_intent.putExtra("ProgId", progId);
			Util.generateCustomNotificationStructure(getApplicationContext(),
					notifyId, progId, R.drawable.app_logo,
					R.drawable.notification_icon_small, title, message,
					prog_det_intent, true, false);
			stopSelf();
		} catch (Exception e) {
			Log.e(TAG, e);
		}

	}
}
