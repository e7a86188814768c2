/*
 * Static bridge that Unity game code calls to schedule, cancel and draw local notifications.
 * initialise stores the package name and binds a ScheduleClient to the current Unity activity. The
 * create methods turn a delay into an absolute Calendar time and pass it to that client, and
 * onStop unbinds it. Cancelling skips the client and goes straight to AlarmManager, using the
 * notification id as the request code.
 */
package chunk.games;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.meltanix.tut.service.NotifyService;
import com.meltanix.tut.service.ScheduleClient;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Calendar;

public class UnityAndroidNotifications extends UnityPlayerNativeActivity {

	private static ScheduleClient _scheduleClient;
	private static String _bundle;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Before initialise this returns false. After doBindService it returns true as soon as binding
     * is requested, but setAlarmForNotification also needs the connection callback to have
     * delivered the service.
     */
    public static boolean canCreateNotification() {
    	if (_scheduleClient == null)
    		return false;
    	
    	return _scheduleClient.isServiceBound();
    }
    
    public static void initialise(String bundle) {
    	
    	Log.d("[Dev]", "[Dev] initialise()");

    	_scheduleClient = new ScheduleClient(UnityPlayer.currentActivity);
    	
    	Log.d("[Dev]", "[Dev] _scheduleClient: " + _scheduleClient + ", _bundle: " + bundle);
    	
    	// Passed with every notification as the package in which NotifyService looks up the
    	// "notification" drawable.
    	_bundle = bundle;
    	
    	_scheduleClient.doBindService();
    }
    
	public static void createNotificationAfterDays(int id, int numDays, String title, String message) {
		createNotification(id,  numDays,  0, 0,  0, title, message, _bundle);
	}
	
	public static void createNotificationAfterSeconds(int id, int numSeconds, String title, String message) {
		createNotification(id,  0,  0, 0,  numSeconds, title, message, _bundle);
	}
    
	// So we can look up the PendingIntent object for the alarm and call AlarmManager.cancel() on this to stop notifications.
	public static void cancelNotificationWithId(int id) {
		
		Log.d("[Dev]", "[Dev] Attempting to cancel notification with id=" + id + ".");
		
		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(UnityPlayer.currentActivity, NotifyService.class);
		// Intent matching ignores extras, so this plain intent with the same component and request
		// code id finds the one AlarmTask registered.
		PendingIntent sender = PendingIntent.getService(UnityPlayer.currentActivity, id, intent, 0);
        am.cancel(sender);
	}
	
	private static void createNotification(int id, int days, int hours, int minutes, int seconds, String title, String message, String bundle) {
		Log.d("[Dev]", "[Dev] Creating notification (" + days + ", " + hours + ", " + minutes + ", " + seconds + ")");
		
		// Current time, to use as the basis for scheduling the notification.
		final Calendar c = Calendar.getInstance();			
        long now = System.currentTimeMillis();
		c.setTimeInMillis(now);
		
		// Days are folded into hours. For example, numDays 2 with hours 0 adds 48 hours, and
		// Calendar rolls the date fields forward.
		c.add(Calendar.HOUR_OF_DAY, (24 * days) + hours);
		c.add(Calendar.MINUTE, minutes);
		c.add(Calendar.SECOND, seconds);
		
		_scheduleClient.setAlarmForNotification(c, title.toString(), message.toString(), id, bundle);

		// diff is measured against a fresh clock reading, so a 30-second request logs slightly
		// under 30000.
		long newTime = c.getTimeInMillis();
		long diff = newTime - System.currentTimeMillis();
		
		Log.d("[Dev]", "[Dev] Created notification in ms: " + diff);
	}

	public static Bitmap getBitmap(int icon) {
		
		final Resources res = UnityPlayer.currentActivity.getResources();
		// The bitmap takes the platform's large-icon size, and setBounds scales the drawable to
		// fill it.
		final int largeIconWidth = (int)res.getDimension(android.R.dimen.notification_large_icon_width);
		final int largeIconHeight = (int)res.getDimension(android.R.dimen.notification_large_icon_height);
		Drawable dr = res.getDrawable(icon);
		Bitmap bitmap = Bitmap.createBitmap(largeIconWidth, largeIconHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		dr.setBounds(0, 0, largeIconWidth, largeIconHeight);
		dr.draw(canvas);
		return bitmap;
	}	

	@Override
    protected void onStop() {
		
		// When the activity is stopped, stop the service and release the client usage
		if (_scheduleClient != null) {
			// Once unbound, canCreateNotification returns false until initialise creates and binds
			// a new client.
			_scheduleClient.doUnbindService();
		}
        super.onStop();
    }
}
