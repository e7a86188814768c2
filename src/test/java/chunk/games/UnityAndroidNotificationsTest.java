/*
 * Checks the plug-in by playing the game's part and Android's part inside Robolectric. Each test
 * starts from setUp, which clears the activity class's static fields, answers the ScheduleService
 * bind with a real service's binder and launches the activity from the package's launch intent.
 * Tests then call the static plug-in methods, read the alarms back from the shadow AlarmManager,
 * and replay a fired alarm by starting NotifyService with that alarm's saved intent. The order
 * initialise, idle the main looper, then create is what lets alarms appear.
 */
package chunk.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.meltanix.tut.service.NotifyService;
import com.meltanix.tut.service.ScheduleService;
import com.meltanix.tut.ui.phone.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidNotificationsTest {

    /**
     * 24 * 60 * 60 is computed as an int (86,400) before the long factor widens it, giving
     * 86,400,000 ms; 2 * DAY is 172,800,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Application app;
    private Intent launch;
    private ActivityController<UnityAndroidNotifications> controller;

    @Before
    public void setUp() throws Exception {
        // The activity class keeps its client in static fields, which live across tests.
        for (String name : new String[] {"_scheduleClient", "_bundle"}) {
            // The fields are private and static, so reflection is the only way to clear them;
            // without this, a client left by an earlier test would make canCreateNotification true
            // before initialise.
            java.lang.reflect.Field field = UnityAndroidNotifications.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Cleared so the check that the activity is current proves this test's activity set it.
        UnityPlayer.currentActivity = null;
        app = RuntimeEnvironment.getApplication();
        // Android's part of binding: the bind intent gets the real ScheduleService's binder.
        ScheduleService service = Robolectric.setupService(ScheduleService.class);
        // Bind requests with an intent equal to this one get the real service's binder, so the
        // plug-in's client reaches a working ScheduleService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, ScheduleService.class), new ComponentName(app, ScheduleService.class),
                service.onBind(null));
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume, after which the activity is
        // UnityPlayer.currentActivity.
        controller = Robolectric.buildActivity(UnityAndroidNotifications.class, launch).setup();
    }

    /**
     * initialise only starts the bind; idling the main looper delivers the connection, without
     * which no alarm is set.
     */
    private void initialiseAndConnect() {
        UnityAndroidNotifications.initialise(app.getPackageName());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static Intent savedIntent(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /**
     * Plays the fired alarm: the service gets the alarm's intent and one start command, and must
     * stop itself exactly when INTENT_NOTIFY is true; the result is whatever was posted under 123,
     * or null.
     */
    private Notification fire(Intent intent) {
        ServiceController<NotifyService> notify = Robolectric.buildService(NotifyService.class, intent);
        notify.create().startCommand(0, 1);
        assertEquals(intent.getBooleanExtra(NotifyService.INTENT_NOTIFY, false),
                shadowOf(notify.get()).isStoppedBySelf());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
    }

    @Test
    public void startsAsTheLauncherActivityAndBecomesCurrent() {
        assertEquals(UnityAndroidNotifications.class.getName(), launch.getComponent().getClassName());
        assertSame(controller.get(), UnityPlayer.currentActivity);
    }

    @Test
    public void initialiseBindsScheduleService() {
        assertFalse(UnityAndroidNotifications.canCreateNotification());
        UnityAndroidNotifications.initialise(app.getPackageName());
        // True at once, before the looper idles, so it reports that a client exists, not that it
        // has connected.
        assertTrue(UnityAndroidNotifications.canCreateNotification());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void afterSecondsSetsAnRtcAlarmThatStartsNotifyService() {
        initialiseAndConnect();
        long before = System.currentTimeMillis();
        UnityAndroidNotifications.createNotificationAfterSeconds(7, 30, "Title", "Message");
        long after = System.currentTimeMillis();

        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The plug-in reads the clock itself, so the trigger is bounded by clock reads taken
        // before and after the call; 30 seconds is 30000 ms.
        assertTrue(alarm.getTriggerAtMs() >= before + 30000 && alarm.getTriggerAtMs() <= after + 30000);
        // The notification id becomes the request code of the alarm's PendingIntent, the value
        // cancel matches on.
        assertEquals(7, shadowOf(alarm.operation).getRequestCode());
        Intent intent = savedIntent(alarm);
        assertEquals(NotifyService.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(NotifyService.INTENT_NOTIFY, false));
        assertEquals("Title", intent.getStringExtra("title"));
        assertEquals("Message", intent.getStringExtra("message"));
        // The bundle extra is the string passed to initialise.
        assertEquals(app.getPackageName(), intent.getStringExtra("bundle"));
    }

    @Test
    public void afterDaysSetsTheAlarmTwentyFourHoursADayLater() {
        initialiseAndConnect();
        long before = System.currentTimeMillis();
        UnityAndroidNotifications.createNotificationAfterDays(3, 2, "Title", "Message");
        long after = System.currentTimeMillis();

        long trigger = alarms().get(0).getTriggerAtMs();
        // Days count as fixed 24-hour blocks: 2 days puts the trigger 172,800,000 ms after the
        // call.
        assertTrue(trigger >= before + 2 * DAY && trigger <= after + 2 * DAY);
    }

    @Test
    public void cancelRemovesOnlyThatIdsAlarm() {
        initialiseAndConnect();
        UnityAndroidNotifications.createNotificationAfterSeconds(1, 10, "One", "First");
        UnityAndroidNotifications.createNotificationAfterDays(2, 1, "Two", "Second");
        UnityAndroidNotifications.createNotificationAfterSeconds(3, 20, "Three", "Third");
        assertEquals(3, alarms().size());

        // Ids from both create methods share one space, so cancelling 2 leaves the alarms for 1
        // and 3.
        UnityAndroidNotifications.cancelNotificationWithId(2);

        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            assertNotEquals(2, shadowOf(alarm.operation).getRequestCode());
        }
    }

    @Test
    public void schedulingAnIdAgainReplacesItsAlarmAndExtras() {
        initialiseAndConnect();
        long before = System.currentTimeMillis();
        UnityAndroidNotifications.createNotificationAfterSeconds(5, 10, "Old", "Old message");
        UnityAndroidNotifications.createNotificationAfterSeconds(5, 60, "New", "New message");

        // The second call leaves a single alarm, and its 60-second time shows the 10-second one is
        // gone.
        assertEquals(1, alarms().size());
        assertTrue(alarms().get(0).getTriggerAtMs() >= before + 60000);
        assertEquals("New", savedIntent(alarms().get(0)).getStringExtra("title"));
        assertEquals("New message", savedIntent(alarms().get(0)).getStringExtra("message"));
    }

    @Test
    public void askingBeforeTheServiceHasConnectedSetsNoAlarm() {
        // No idle here, so the connection has not arrived; no alarm exists after the call.
        UnityAndroidNotifications.initialise(app.getPackageName());
        UnityAndroidNotifications.createNotificationAfterSeconds(1, 10, "Title", "Message");
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void firedAlarmShowsTheNotification() {
        initialiseAndConnect();
        UnityAndroidNotifications.createNotificationAfterSeconds(4, 10, "Lives refilled", "Come back!");
        // The game's process was killed before the alarm fired: only the service runs.
        UnityPlayer.currentActivity = null;

        // currentActivity is null, so the notification has to come from the intent and the
        // service's own context alone.
        Notification shown = fire(savedIntent(alarms().get(0)));

        // The small icon is the drawable named notification in the app's package; a zero id would
        // mean no such resource.
        int icon = app.getResources().getIdentifier("notification", "drawable", app.getPackageName());
        assertNotEquals(0, icon);
        assertEquals("Lives refilled", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back!", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(icon, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        // Tapping the notification opens the package's launch activity.
        assertEquals(launch.getComponent(), shadowOf(shown.contentIntent).getSavedIntent().getComponent());
        // The flags must be exactly these three, so any extra flag fails the check.
        assertEquals(Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE
                | Notification.FLAG_AUTO_CANCEL, shown.flags);
    }

    @Test
    public void startWithoutIntentNotifyShowsNothing() {
        // Title and message alone without INTENT_NOTIFY must post nothing, and fire checks that
        // the service does not stop itself.
        Intent intent = new Intent(app, NotifyService.class).putExtra("title", "Title").putExtra("message", "Message");
        assertNull(fire(intent));
    }

    @Test
    public void getBitmapDrawsTheIconAtTheLargeIconSize() {
        int icon = app.getResources().getIdentifier("notification", "drawable", app.getPackageName());
        // getBitmap is static and works with no initialise or connection.
        Bitmap bitmap = UnityAndroidNotifications.getBitmap(icon);

        int width = (int) app.getResources().getDimension(android.R.dimen.notification_large_icon_width);
        int height = (int) app.getResources().getDimension(android.R.dimen.notification_large_icon_height);
        // Guards the size checks below against a zero dimension, which would make them pass
        // trivially.
        assertTrue(width > 0);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        // An opaque pixel at the centre shows the drawable was painted into the bitmap, which
        // would otherwise be transparent there.
        assertEquals(0xFFFF8800, bitmap.getPixel(width / 2, height / 2));
    }

    @Test
    public void stoppingTheActivityUnbindsTheClient() {
        initialiseAndConnect();
        // Stopping the activity drops the client, unbinds once, and a later initialise makes a new
        // client.
        controller.pause().stop();
        assertFalse(UnityAndroidNotifications.canCreateNotification());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        UnityAndroidNotifications.initialise(app.getPackageName());
        assertTrue(UnityAndroidNotifications.canCreateNotification());
    }

    @Test
    public void mainActivityGoesThroughCreateAndStop() {
        // Only checks that MainActivity's lifecycle runs to stop without throwing.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
    }
}
