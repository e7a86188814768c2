package com.meltanix.tut.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * NOTE: pay attention to the fact that this service is local, and so the Binder object we create in
 * onBind() will solely be operated within THIS process - IE it's not a cross-process call 
 */
public class NotifyService extends Service {
	
	// Name of an intent extra we can use to identify if this service was started to create a notification	
	public static final String INTENT_NOTIFY = "com.meltanix.tut.service.INTENT_NOTIFY";
	
	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new ServiceBinder();

    @Override
    public void onCreate() {
    	Log.d("[Dev]", "[Dev] NotifyService.onCreate()");
    }    
    
    /**
     * Started through the alarm's PendingIntent. Only starts with INTENT_NOTIFY true show
     * anything; any other start just logs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("[Dev]", "[Dev] NotifyService Received start id " + startId + ": " + intent);
    
        // Absent extras come back as null.
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        // Package name whose resources are searched for a drawable named "notification".
        String bundle = intent.getStringExtra("bundle");
        
        Log.d("[Dev]", "[Dev] Title: " + title + ", Message: " + message); 
        
        // If this service was started by a notification firing
        if (intent.getBooleanExtra(INTENT_NOTIFY, false)) {
        	// showNotification calls stopSelf, so the service ends after each notification.
        	showNotification(title, message, bundle);
        }

        // We don't care if this service is stopped as we have already delivered our notification.
        return START_NOT_STICKY;
    }
    
    /**
     * When binding to the service, we return the local binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class ServiceBinder extends Binder {
        /**
         * Returns this instance directly, which works only for clients in the same process.
         */
        NotifyService getService() {
            return NotifyService.this;
        }
    }

    /**
     * Show a notification while this service is running.
     */
    private void showNotification(String title, String message, String bundle) {
    	
    	// Every notification shares request code 0 for its click intent, so all of them open the
    	// same launcher activity.
    	Log.d("[Dev]", "[Dev] Showing notification");
    	
    	// When clicked, our notifications will open the game's launcher activity. The service is the
    	// context throughout, as no activity exists when the alarm fires after the game was killed.
    	PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, getPackageManager().getLaunchIntentForPackage(getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
 
        //For push sounds, use the default
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
        
        // get ID of drawable resource that's inside the client app's APK        
        int resourceID = getResources().getIdentifier("notification", "drawable", bundle);
        // getIdentifier returns 0 when the package has no such drawable, and both icons then use
        // that id.
        Log.d("[Dev]", "[Dev] Resource ID: " + resourceID);
        
        // the large icon uses the same drawable from the client app
        Bitmap icon = BitmapFactory.decodeResource(getResources(), resourceID);
        
        // Set the info for the views that show in the notification panel.
        Notification notification = new Notification.Builder(this)
            .setSmallIcon(resourceID)  // the status icon
            .setLargeIcon(icon)
            .setContentTitle(title)  // the label of the entry
            .setContentText(message)  // the contents of the entry        
            .setSound(soundUri)			// the sound to play 
            .setOnlyAlertOnce(true)		// only continue making sound if the notification updates
            .setContentIntent(contentIntent)     // the intent to send when the entry is clicked
            .build();
        
        // Show lights and clear the notification when clicked; the builder's only-alert-once flag stays.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        
        // Send the notification.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 123 means each new notification replaces the previous one. The alarm id is
        // not used here.
        notificationManager.notify(123, notification);
        
        // Stop the service when we are finished
        stopSelf();
    }
}
