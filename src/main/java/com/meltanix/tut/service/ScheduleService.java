/*
 * Bound service in the client's own process that turns a schedule request into an alarm: a client
 * binds, takes the service from the returned ServiceBinder and calls setAlarm, which passes every
 * argument to AlarmTask.
 */
package com.meltanix.tut.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.meltanix.tut.service.task.AlarmTask;

import java.util.Calendar;

/**
 * Local service that {@link ScheduleClient} binds to; it sets the alarms that later start
 * {@link NotifyService}.
 */
public class ScheduleService extends Service {

	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new ServiceBinder();

    /**
     * When binding to the service, we return the local binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Class for clients to access. The service always runs in the same process as its clients.
     */
    public class ServiceBinder extends Binder {
        ScheduleService getService() {
            return ScheduleService.this;
        }
    }

    /**
     * Sets an alarm at the given date; when it fires, NotifyService shows the notification.
     */
    public void setAlarm(Calendar c, String title, String message, int id, String bundle) {
    	// run is called directly on the caller's thread rather than on a new one, so the alarm
    	// already exists when setAlarm returns.
    	new AlarmTask(this, c, title, message, id, bundle).run();
    }
}
