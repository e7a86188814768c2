package com.meltanix.tut.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

/**
 * Client that binds to the local {@link ScheduleService}, which runs
 * in the same process as the application, and sets alarms through it.
 */
public class ScheduleClient {
    // The hook into our service
    private ScheduleService mBoundService;
    // The context to start the service in
    private Context mContext;
    // A flag if we are connected to the service
    private boolean mIsBound;
    
    /**
     * Standard constructor.
     * 
     * @param context
     *            The context to start the service in.
     */
    public ScheduleClient(Context context) {
        // Binding and unbinding both go through this same context, so it must stay valid between
        // them.
        mContext = context;
    }

    /**
     * Used to connect to our {@link ScheduleService}.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Arrives asynchronously after bindService. Until then mBoundService is null and alarms
        // are skipped.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
    		Log.d("[Dev]", "[Dev] mBoundService connected.");    		
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mBoundService = ((ScheduleService.ServiceBinder)service).getService();
        }

        // mIsBound stays true here, while alarms are skipped until a new connection arrives.
        @Override
        public void onServiceDisconnected(ComponentName className) {
    		Log.d("[Dev]", "[Dev] mBoundService disconnected.");    		
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            // Because it is running in our same process, we should never
            // see this happen.
            mBoundService = null;
        }
    };

    /**
     * Call this to connect your activity to your service.
     */
    public void doBindService() {
    	
    	Log.d("[Dev]", "[Dev] mContext: " + mContext);    			
    	
        // Establish a connection with our service
        mContext.bindService(new Intent(mContext, ScheduleService.class),
                mConnection, Context.BIND_AUTO_CREATE);
        // Set as soon as the bind is requested, whatever bindService returned and before the
        // connection arrives.
        mIsBound = true;
    }

    /**
     * Reports the request, not the connection; mBoundService may still be null.
     */
    public Boolean isServiceBound() {
    	return mIsBound;
    }
    
    /**
     * Sets an alarm for a notification through the bound service; does
     * nothing but log if the service is not connected yet.
     */
    public void setAlarmForNotification(Calendar c, String title, String message, int id, String bundle) {
    	
    	// Requests made before the connection arrives are dropped, not queued.
    	if (mBoundService == null) {
    		Log.d("[Dev]", "[Dev] CAN'T SET ALARM - NO BOUND SERVICE.");    		
    	}
    	else {
    		Log.d("[Dev]", "[Dev] setAlarmForNotification. mBoundService: " + mBoundService + 
					", title: " + title +
					", message: " + message + 
					", id: " + id + 
					", bundle: " + bundle);
    	
    	// .. use mBoundService to reach into the
    	// service and call methods on it
    	mBoundService.setAlarm(c, title, message, id, bundle);
    	}
    }

    /**
     * Disconnects from the service if bound.
     */
    public void doUnbindService() {
        // The guard avoids unbinding a connection that is not registered, which throws
        // IllegalArgumentException.
        if (mIsBound) {
            // Detach our existing connection.
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
    }
}
