/*
 * Each test starts from a freshly launched player activity and a shadow of its AlarmManager. It
 * calls LocalReporter's static methods, then reads back the scheduled alarms and the service
 * intents inside their PendingIntents. The last test starts ChannelPushService itself with such an
 * intent and checks the notification it posts.
 */
package com.caldario.and;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.caldario.u3d.CaldaRioPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

/** Local notifications: LocalReporter's alarms start ChannelPushService, which posts them. */
@RunWith(RobolectricTestRunner.class)
public class LocalReporterTest {
    private CaldaRioPlayerActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void launch() {
        // setup() runs the activity through create, start and resume before any reporter call.
        activity = Robolectric.buildActivity(CaldaRioPlayerActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Fails the test unless the alarm starts a service, then returns the Intent that service would
     * receive.
     */
    private Intent serviceIntentOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        ShadowPendingIntent pending = shadowOf(alarm.operation);
        assertTrue(pending.isService());
        return pending.getSavedIntent();
    }

    @Test
    public void setNotificationSchedulesOneServiceAlarmPerId() {
        LocalReporter.SetNotification(3, 1000L, "t1", "m1", "k1");
        LocalReporter.SetNotification(3, 5000L, "t2", "m2", "k2");
        // Two calls with id 3 leave one alarm, and the fields checked below come from the second
        // call, so an id replaces its earlier alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time is taken as given under RTC_WAKEUP, i.e. as wall-clock milliseconds,
        // not as an offset from now.
        assertEquals(5000L, alarm.getTriggerAtMs());
        Intent intent = serviceIntentOf(alarm);
        assertEquals(ChannelPushService.class.getName(), intent.getComponent().getClassName());
        assertEquals("t2", intent.getStringExtra("title"));
        assertEquals(3, intent.getIntExtra("id", -1));
    }

    @Test
    public void setRepeatingNotificationSchedulesRepeatingAlarm() {
        // Arguments: id 4, first trigger 2000, interval 60000, then title, message and ticker.
        LocalReporter.SetRepeatingNotification(4, 2000L, 60000L, "t", "m", "k");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(2000L, alarm.getTriggerAtMs());
        assertEquals(60000L, alarm.getIntervalMs());
        assertEquals("m", serviceIntentOf(alarm).getStringExtra("message"));
    }

    @Test
    public void cancelRemovesAlarmsById() {
        LocalReporter.SetNotification(0, 1000L, "a", "a", "a");
        LocalReporter.SetNotification(1, 1000L, "b", "b", "b");
        LocalReporter.SetNotification(5, 1000L, "c", "c", "c");
        LocalReporter.CancelNotification(1);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // With ids 0 and 5 left, the argument 4 removes id 0 and keeps id 5.
        LocalReporter.CancelAllNotifications(4);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(5, serviceIntentOf(alarms.getNextScheduledAlarm()).getIntExtra("id", -1));
    }

    @Test
    public void serviceStartedByAlarmPostsNotificationAndIgnoresIntentWithoutBundle() {
        LocalReporter.SetNotification(7, 1000L, "Title", "Message", "Ticker");
        Intent intent = serviceIntentOf(alarms.getNextScheduledAlarm());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        Robolectric.buildService(ChannelPushService.class, new Intent(activity, ChannelPushService.class)).create().startCommand(0, 1);
        // An intent without the notification extras posts nothing.
        assertEquals(0, shadowOf(manager).size());

        Robolectric.buildService(ChannelPushService.class, intent).create().startCommand(0, 2);
        // The notification is posted under the id the alarm carried, 7.
        Notification n = shadowOf(manager).getNotification(7);
        assertEquals("Title", shadowOf(n).getContentTitle());
        assertEquals("Message", shadowOf(n).getContentText());
        assertEquals("Ticker", n.tickerText);
        // The small icon is the app's drawable named icon.
        assertEquals(activity.getResources().getIdentifier("icon", "drawable", activity.getPackageName()), n.getSmallIcon().getResId());
        // Tapping the notification opens the player activity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CaldaRioPlayerActivity.class.getName(), open.getComponent().getClassName());
    }
}
