/*
 * Binds to ReminderService and forwards alarm requests to it through the service's local binder.
 * Callers construct it, call doBindService, wait until the asynchronous connection arrives, call
 * setAlarmData, and finally call doUnbindService.
 */
package com.garnenex.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.synoto.icouch.util.Log;

public class ReminderClient{
	private ReminderService mBoundService;
	private Context mContext;
	private boolean mIsBound;
 
	public ReminderClient(Context context){
		mContext = context;
		
	}
	private ServiceConnection mConnection = new ServiceConnection(){
		public void onServiceConnected(ComponentName className, IBinder service){
			
			Log.i("Schedule Client::","onServiceConnected called");
			Log.i("ScheduleClient::","IBinder in onServiceConnected, " + service);
			// Keeps the first service instance and ignores a null binder; the cast works only
			// because the service runs in this process.
			if(service != null && mBoundService == null){
				mBoundService = ((ReminderService.ServiceBinder) service).getService();
			}
			Log.i("ScheduleClient::","mBoundService in onServiceConnected, "+mBoundService);
			
		}
		public void onServiceDisconnected(ComponentName className){
			Log.i("Schedule Client::","onServiceDisconnected called");
			mBoundService = null;
		}
	};

	public boolean doBindService(){
		// mIsBound records whether the bind request was accepted, not whether the connection has
		// arrived yet.
		mIsBound = mContext.bindService(new Intent(mContext, ReminderService.class), mConnection, Context.BIND_AUTO_CREATE);

		if(mIsBound){
			Log.e("Schedule Client::","service bound successfully");
		}else{
			Log.i("Schedule Client::","service bound failure");
		}
		
		return mIsBound;
	}
	
	/**
	 * Inject value to Reminder service for schedule a alarm
	 * @param timeMillis
	 * @param notifyId
	 * @param programId
	 * @param programName
	 * @param programTime
	 * @param scheduleId
	 * @return true if the service was bound and the alarm was handed to it
	 */
	public boolean setAlarmData(long timeMillis, long notifyId, String programId, String programName, String programTime, String scheduleId){
		boolean isAlarmSet = false;
		// Returns false and drops the request when the connection has not arrived yet or was lost,
		// for example when called right after doBindService.
		if (mBoundService != null) {
			isAlarmSet = true;
			mBoundService.setAlarm(timeMillis, notifyId, programId, programName, programTime, scheduleId);	
		}
		return isAlarmSet;
	}

	public void doUnbindService(){
		// The guard makes a repeated or bind-less unbind a no-op.
		if(mIsBound){
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
	}
	
}
