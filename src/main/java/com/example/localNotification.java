/*
 * Bridge methods called from Unity that act on the current Unity activity. They share an image
 * with text, check and request runtime permissions, open the app's settings page, and schedule or
 * cancel alarm-driven local notifications. sendNotification packs the notification text into an
 * intent aimed at NotificationReceiver and registers it with AlarmManager under primary_key.
 * cancelNotification rebuilds a matching intent with the same key to remove it. Every method reads
 * UnityPlayer.currentActivity, so a Unity activity must be running when any of them is called.
 */
package com.example;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Calendar;

public class localNotification {
    public void Share(String message,String image_path)
    {
        // Without the storage permission the share is skipped silently, so callers must check or
        // request the permission first.
        if(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/png");
            sendIntent.putExtra(Intent.EXTRA_TEXT,message);
            sendIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(image_path)));
            UnityPlayer.currentActivity.startActivity(Intent.createChooser(sendIntent, "").putExtra(Intent.EXTRA_INITIAL_INTENTS, sendIntent));
        }
    }
    public static boolean hasPermission(String permission){
        Log.i("Unity", "hasPermission");
        Activity activity = UnityPlayer.currentActivity;

        //check Permission
        boolean hasPermission = true;
        // Before Android M, permissions are granted at install time, so true is returned without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Context context = activity.getApplicationContext();
            hasPermission = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return hasPermission;
    }

    public static boolean hasShouldShowRequestPermission(String permission){
        // Below M there is no runtime rationale, so true is reported.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        else
        {
            Activity activity = UnityPlayer.currentActivity;
            return activity.shouldShowRequestPermissionRationale(permission);
        }
    }

    public void requestPermission(String permission){
        //request Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Activity activity = UnityPlayer.currentActivity;
            String[] permissions = {permission};
            // Request code 0 is passed. The outcome arrives through the activity's permission
            // result callback, and nothing here waits for it.
            activity.requestPermissions(permissions, 0);
        }
    }

    public static void goToSetting(){
        Log.i("Unity", "gotoSettingStart");
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI naming this app opens its own details page in the system settings.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
        Log.i("Unity", "gotoSettingFinish");
    }

    public void sendNotification(String message, int delay_seconds, int primary_key, String title, String ticker) {
        Log.i("Unity", "SendNotificationStart");

        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();

        // 通知の設定を行う
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("PRIMARY_KEY", primary_key);
        intent.putExtra("TITLE", title);
        intent.putExtra("TICKER", ticker);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // delay_seconds counts from now: 3600 fires one hour later.
        calendar.add(Calendar.SECOND, delay_seconds);

        // Using primary_key as the request code gives each key its own pending intent.
        // FLAG_UPDATE_CURRENT replaces the extras on an existing one, and set on the same pending
        // intent replaces the earlier alarm, so rescheduling a key overwrites its message and
        // time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, primary_key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. A time that has already passed
        // fires right away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public void cancelNotification(int primary_key)
    {
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("PRIMARY_KEY", primary_key);

        // Pending intent matching ignores extras, so the same receiver class and request code are
        // enough to find the alarm made by sendNotification.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, primary_key, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
