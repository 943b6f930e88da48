/*
 * Turns a broadcast from a scheduled alarm into a status-bar notification. onReceive reads the
 * message, key, title and ticker extras that the scheduling code puts on the intent. It builds a
 * tap intent that opens a fixed launcher activity and uses the app's own icon as both the small
 * and the large icon. It then posts the notification under the key.
 */
package com.example;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver
{

	/**
	 * 通知のカスタマイズを行う場合は下記に記述
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Extras may be missing: the strings then come back null and the key falls back to 0.
		String message = intent.getStringExtra("MESSAGE");
		int primary_key = intent.getIntExtra("PRIMARY_KEY", 0);
		String title = intent.getStringExtra("TITLE");
		String ticker = intent.getStringExtra("TICKER");

        Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.setClassName("com.example.rain", "com.nifty.cloud.mb.ncmbgcmplugin.UnityPlayerProxyActivity");
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so each
        // notification gets a freshly created tap target.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                context,
                0,
                notifyIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Without the application info there is no icon to use, so nothing is posted.
            return;
        }
        int appIconId = ai.icon;
        Bitmap iconBmp = BitmapFactory.decodeResource(context.getResources(), appIconId);

        //通知バーに表示される内容の設定をする
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentIntent(notifyPendingIntent);
        mBuilder.setTicker(ticker); //Ticker
        mBuilder.setSmallIcon(appIconId);
		mBuilder.setContentTitle(title); //タイトルの設定
		mBuilder.setContentText(message); //内容の設定

        mBuilder.setLargeIcon(iconBmp);
        mBuilder.setWhen(System.currentTimeMillis()); //日時の設定
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);

		// Notificationの表示実行します
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // All of this app's notifications are cleared first, so only the newest one stays visible.
        // Posting under primary_key means a later broadcast with the same key replaces it.
        mNotificationManager.cancelAll();
		mNotificationManager.notify(primary_key, mBuilder.build());
	}

}
