/*
 * Android service started by the alarms LocalReporter schedules. Each delivered intent carries the
 * extras bundle, id, title, message and ticker. onStartCommand hands the intent to
 * pushNotification, which posts one notification that opens the app named by bundle.
 */
package com.caldario.and;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public final class ChannelPushService extends Service {
    private static final String CHANNEL_ID = "local_push";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }
    
    @Override
    public void onCreate() {
    	 super.onCreate();
    	 Log.e("ZZZ","onCreate:------------service----------------------- ");
    }
    

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
    public int onStartCommand(Intent intent  , int flags, int startId) {
		// 无论启动了多少次服务都没关系，后台也只会有一个此服务的进程，在服务启动后，若服务收到了intent数据，则就进行处理
		String pkgName = intent.getStringExtra("bundle");
		// Intents without a non-empty bundle extra post nothing, but they still return the
		// redelivery mode below.
		if(pkgName != null && pkgName.length() > 0) {
			this.pushNotification(intent);
		}

		// If the process dies after this start, the system restarts the service and redelivers the
		// same intent, so pushNotification runs for it again.
		return START_REDELIVER_INTENT;
	}
    
    // 读取推送参数并发出通知
	public void pushNotification(Intent intent) {
		Context context = getApplicationContext();
		try {
			String pkgName = intent.getStringExtra("bundle");
			if(pkgName != null && pkgName.length() > 0) {
				int id = intent.getIntExtra("id", 0);
				String title = intent.getStringExtra("title");// 通知信息的主题标题
				String message = intent.getStringExtra("message");// 通知信息
				String ticker = intent.getStringExtra("ticker");// 任务栏上的信息
				Intent push = context.getPackageManager().getLaunchIntentForPackage(pkgName);// 快速启动入口
				Resources resources = context.getResources();
				// Looks up a drawable named icon in this app's own package; getIdentifier returns
				// 0 when there is none.
				int icon = resources.getIdentifier("icon", "drawable", context.getPackageName());
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Creating a channel that already exists does not reset its settings, so this
					// runs on every push.
					manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
					builder = new Notification.Builder(context, CHANNEL_ID);
				} else {
					builder = new Notification.Builder(context);
				}
				builder.setSmallIcon(icon).setContentTitle(title).setContentText(message).setTicker(ticker).setAutoCancel(true);
				if (push != null) {
					// id is both the PendingIntent request code and the notification id. A later
					// push with the same id therefore replaces both the shown notification and its
					// tap target.
					builder.setContentIntent(PendingIntent.getActivity(context, id, push, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				}
				manager.notify(id, builder.build());
			}
		}catch(Exception e){
			Log.e("error", e.getMessage());
		}
	}
}
