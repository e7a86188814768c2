// Does the Unity engine's part, and Android's where Robolectric leaves it out: launches the plug-in's
// activity, calls its static methods as a game's script would, fires the alarm that is left and
// prints what came back. Run it with the README's start command.
package chunk.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meltanix.tut.service.NotifyService;
import com.meltanix.tut.service.ScheduleService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Android's part: binding ScheduleService hands back the real service's binder.
        ScheduleService service = Robolectric.setupService(ScheduleService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, ScheduleService.class), new ComponentName(app, ScheduleService.class),
                service.onBind(null));

        // The engine's part: start the activity, then call the plug-in as a game's script would.
        Robolectric.buildActivity(UnityAndroidNotifications.class).setup();
        UnityAndroidNotifications.initialise(app.getPackageName());
        shadowOf(Looper.getMainLooper()).idle(); // the connection arrives
        System.out.println("canCreateNotification: " + UnityAndroidNotifications.canCreateNotification());
        UnityAndroidNotifications.createNotificationAfterSeconds(1, 10, "Lives refilled", "Come back and play!");
        UnityAndroidNotifications.createNotificationAfterDays(2, 3, "We miss you", "A gift is waiting.");
        UnityAndroidNotifications.cancelNotificationWithId(2);

        AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            System.out.println("alarm id " + shadowOf(alarm.operation).getRequestCode() + " at "
                    + new Date(alarm.getTriggerAtMs()) + ": " + intent.getExtras());
            // Android's part: the alarm fires and starts NotifyService with the saved intent.
            Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1);
        }

        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(123);
        System.out.println("notification: " + (shown == null ? "none" : shown.extras.getString(Notification.EXTRA_TITLE)
                + " / " + shown.extras.getString(Notification.EXTRA_TEXT) + ", icon " + shown.getSmallIcon().getResId()));
    }
}
