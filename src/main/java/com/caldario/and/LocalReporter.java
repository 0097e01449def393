package com.caldario.and;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public final class LocalReporter {
    /**
     * Cancels ids 0 through maxCount inclusive, so there are maxCount + 1 calls. A negative
     * maxCount cancels nothing.
     */
    public static void CancelAllNotifications(int maxCount) {
        for (int i=0; i<=maxCount;i++){
            CancelNotification(i);
        }
    }
    /**
     * FLAG_NO_CREATE only looks up an existing PendingIntent with this request code and a matching
     * intent (extras are ignored). A null result means there is nothing to cancel.
     */
    public static void CancelNotification(int id) {
        Context context = getContext();

        if (context == null)
            return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent localIntent = new Intent(context, ChannelPushService.class);
        localIntent.setAction(context.getPackageName() + ".ChannelPushService");
        PendingIntent localPendingIntent2 = null;


        if (Build.VERSION.SDK_INT >= 31) {
            localPendingIntent2 = PendingIntent.getService(context, id, localIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        } else {
            localPendingIntent2 = PendingIntent.getService(context, id, localIntent, PendingIntent.FLAG_NO_CREATE);
        }


        // Cancelling both the alarm and the PendingIntent means a later lookup with FLAG_NO_CREATE
        // finds nothing.
        if (localPendingIntent2 != null) {
            alarmManager.cancel(localPendingIntent2);
            localPendingIntent2.cancel();
        }
    }
    /**
     * id is the request code, and reusing it replaces the earlier pending alarm through
     * FLAG_CANCEL_CURRENT. time is wall-clock milliseconds, and RTC_WAKEUP wakes the device.
     * setExact is used from API 23.
     */
    public static void SetNotification(int id, long time, String title, String message, String ticker) {
        Log.e("Push", "SetNotification");
        Context context = getContext();

        if (context == null)
            return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent localIntent = new Intent(context, ChannelPushService.class);

        localIntent.setAction(context.getPackageName() + ".ChannelPushService");
        localIntent.putExtra("bundle", context.getPackageName());
        localIntent.putExtra("id", id);
        localIntent.putExtra("title", title);
        localIntent.putExtra("message", message);
        localIntent.putExtra("ticker", ticker);

        PendingIntent localPendingIntent2 = replacingServiceIntent(context, id, localIntent);

        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, localPendingIntent2);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, localPendingIntent2);
        }
    }
    public static void SetRepeatingNotification(int id, long time1, long time2, String title, String message, String ticker) {
        Context context = getContext();

        if (context == null)
            return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent localIntent = new Intent(context, ChannelPushService.class);

        localIntent.setAction(context.getPackageName() + ".ChannelPushService");
        localIntent.putExtra("bundle", context.getPackageName());
        localIntent.putExtra("id", id);
        localIntent.putExtra("ticker", ticker);
        localIntent.putExtra("title", title);
        localIntent.putExtra("message", message);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time1, time2, replacingServiceIntent(context, id, localIntent));
    }
    /**
     * The PendingIntent that starts ChannelPushService for this id, replacing an earlier one
     * through FLAG_CANCEL_CURRENT.
     */
    private static PendingIntent replacingServiceIntent(Context context, int id, Intent localIntent) {
        if (Build.VERSION.SDK_INT >= 31) {
            return PendingIntent.getService(context, id, localIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return PendingIntent.getService(context, id, localIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    /**
     * Prefers the activity's base context, then ActManager.getContext(). Returns null when neither
     * is available, and callers then return early.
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
