package com.meltanix.tut.service.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.meltanix.tut.service.NotifyService;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

/**
 * run() registers one alarm with the values given to the constructor. The Calendar is kept by
 * reference.
 */
public class AlarmTask implements Runnable{ 
	// The date selected for the alarm
	private final Calendar date;
	// The android system alarm manager
	private final AlarmManager am;
	// Your context to retrieve the alarm manager from
	private final Context context;
	
	private String title;
	private String message;
	private int id;
	private String bundle;
	
	public AlarmTask(Context context, Calendar date, String title, String message, int id, String bundle) {
		this.context = context;
		this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.date = date;
		this.title = title;
		this.message = message;
		this.id = id;
		this.bundle = bundle;
	}

	@Override
	public void run() {
		// Request to start are service when the alarm date is upon us
		// We don't start an activity as we just want to pop up a notification into the system bar not a full activity
		Intent intent = new Intent(context, NotifyService.class);
		// NotifyService shows a notification only when this flag is true.
		intent.putExtra(NotifyService.INTENT_NOTIFY, true);
		intent.putExtra("title", this.title);
		intent.putExtra("message", this.message);
		intent.putExtra("bundle", this.bundle);		// package to look up the icon in
		
		// Sets an alarm - note this alarm will be lost if the phone is turned off and on again
		PendingIntent sender = PendingIntent.getService(UnityPlayer.currentActivity, this.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC uses wall-clock time and does not wake the device. FLAG_UPDATE_CURRENT with the same
		// id replaces the extras, so rescheduling an id replaces its alarm.
		am.set(AlarmManager.RTC, date.getTimeInMillis(), sender);
	}

}
