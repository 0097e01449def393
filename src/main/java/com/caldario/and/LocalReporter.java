/*
 * Schedules and cancels local notifications through AlarmManager. Each alarm fires a PendingIntent
 * that starts ChannelPushService with the notification extras, and the notification id doubles as
 * the PendingIntent request code. PendingIntent matching ignores extras, so cancelling by id only
 * needs the same service class, action and request code. Each entry point returns silently when
 * getContext finds neither an Activity nor a stored context.
 */
package com.caldario.and;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public final class LocalReporter {
    public static void CancelAllNotifications(int maxCount) {
        // The bound is inclusive: maxCount 3 cancels ids 0, 1, 2 and 3.
        for (int i=0; i<=maxCount;i++){
            CancelNotification(i);
        }
    }
    public static void CancelNotification(int id) {
        Context context = getContext();

        if (context == null)
            return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ChannelPushService.class);
        // This action must equal the one used when scheduling, or the lookup below finds nothing.
        intent.setAction(context.getPackageName() + ".ChannelPushService");
        PendingIntent pendingIntent;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_NO_CREATE returns the existing PendingIntent or null, so nothing new is created
            // just to cancel it.
            pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        } else {
            pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_NO_CREATE);
        }


        if (pendingIntent != null) {
            // Cancelling the alarm stops future firings. Cancelling the PendingIntent as well
            // makes a later FLAG_NO_CREATE lookup for this id return null.
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
    /**
     * time is wall-clock milliseconds, and RTC_WAKEUP wakes the device to deliver. Scheduling an
     * id that is already set replaces the earlier alarm and its extras.
     */
    public static void SetNotification(int id, long time, String title, String message, String ticker) {
        Log.e("Push", "SetNotification");
        Context context = getContext();

        if (context == null)
            return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ChannelPushService.class);

        intent.setAction(context.getPackageName() + ".ChannelPushService");
        intent.putExtra("bundle", context.getPackageName());
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("ticker", ticker);

        PendingIntent pendingIntent = replacingServiceIntent(context, id, intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, setExact asks for delivery exactly at time; below that, set is used,
            // which the system may defer.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }
    /**
     * time1 is the first trigger in wall-clock milliseconds, and time2 is the interval in
     * milliseconds between later triggers.
     */
    public static void SetRepeatingNotification(int id, long time1, long time2, String title, String message, String ticker) {
        Context context = getContext();

        if (context == null)
            return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ChannelPushService.class);

        intent.setAction(context.getPackageName() + ".ChannelPushService");
        intent.putExtra("bundle", context.getPackageName());
        intent.putExtra("id", id);
        intent.putExtra("ticker", ticker);
        intent.putExtra("title", title);
        intent.putExtra("message", message);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time1, time2, replacingServiceIntent(context, id, intent));
    }
    /**
     * The PendingIntent that starts ChannelPushService for this id, replacing an earlier one
     * through FLAG_CANCEL_CURRENT.
     */
    private static PendingIntent replacingServiceIntent(Context context, int id, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return PendingIntent.getService(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    /**
     * Prefers the current Activity's base context, falls back to the context held by ActManager,
     * and returns null when neither exists.
     */
    public static Context getContext() {
        Context context = null;
        if (ActManager.getActivity() != null) {
            context = ActManager.getActivity().getBaseContext();
        } else if (ActManager.getContext() != null) {
            context = ActManager.getContext();
        }
        return context;
    }
}
