/*
 * Runs the plug-in the way a game script would, and prints what it produced instead of asserting.
 * It schedules a notification, fires its alarm at once and prints the posted notification's texts.
 * It then grants the storage permission, shares a message with a screenshot path and prints the
 * chooser and send intents it started. A missing result surfaces as a NullPointerException while
 * printing.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.unity3d.player.UnityPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Does Unity's part: sets the running activity and calls the plug-in as a game script would. */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The activity must be published before the plug-in is used.
        localNotification plugin = new localNotification();

        // A delay of 3600 seconds puts the trigger 3,600,000 ms ahead, so the alarm is fired by
        // hand instead of waited for.
        plugin.sendNotification("Your energy is full", 3600, 1, "Rain", "Energy is full!");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Only one alarm is scheduled, so the next one to fire is this notification's.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Id 1 is the key passed to sendNotification.
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        System.out.println("posted notification 1: title=" + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " text=" + posted.extras.getCharSequence(Notification.EXTRA_TEXT) + " ticker=" + posted.tickerText);

        // the player grants the storage permission that sharing needs
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the grant above, no activity would start, chooser would be null and the next
        // line would throw.
        plugin.Share("I scored 1200 in Rain!", "/sdcard/screenshot.png");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("started " + chooser.getAction() + " over " + send.getAction() + " type=" + send.getType()
                + " text=" + send.getStringExtra(Intent.EXTRA_TEXT) + " stream=" + send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
