/*
 * Robolectric tests for the localNotification plug-in, checked through Android framework shadows.
 * Before each test, setUp builds a fresh activity and publishes it through
 * UnityPlayer.currentActivity. Each test then calls one plug-in method and inspects what the
 * shadows recorded: started activities, permission requests and answers, scheduled alarms, and
 * posted notifications. A notification exists only after its alarm is fired and the main looper is
 * idled, so every alarm test goes through fire.
 */
package com.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import com.unity3d.player.UnityPlayer;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * Sharing needs this permission, and the permission query tests use it too.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Activity activity;
    /**
     * JUnit makes a new test-class instance for every test method, so each test gets its own
     * plug-in.
     */
    private final localNotification plugin = new localNotification();

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so it can start activities
        // and request permissions the way a running game's activity would.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in finds its activity only through this static field, so it must be set before
        // any plug-in call.
        UnityPlayer.currentActivity = activity;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The alarm is fired by hand because its time is never reached in a test, and firing it can
     * leave work queued on the main looper. Idling the looper runs that work, so the notification
     * is posted before the caller looks for it.
     */
    private void fire(ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareStartsChooserWithMessageAndImage() {
        // Without this grant, Share starts nothing, as the next test shows.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        plugin.Share("High score!", "/sdcard/shot.png");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which is why the assertions unwrap it before
        // checking action, type and extras.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("High score!", send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is expected as a file: Uri built straight from the given path.
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWithoutPermissionStartsNothing() {
        plugin.Share("High score!", "/sdcard/shot.png");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void hasPermissionFollowsTheGrant() {
        // Robolectric starts with the permission not granted.
        assertFalse(localNotification.hasPermission(STORAGE));
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        assertTrue(localNotification.hasPermission(STORAGE));
    }

    @Test
    public void shouldShowRationalePassesOnTheActivitysAnswer() {
        // The answer is set on the package manager shadow, and hasShouldShowRequestPermission must
        // pass both true and false through unchanged.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        assertTrue(localNotification.hasShouldShowRequestPermission(STORAGE));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        assertFalse(localNotification.hasShouldShowRequestPermission(STORAGE));
    }

    @Test
    public void requestPermissionAsksTheActivityWithCodeZero() {
        plugin.requestPermission(STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        // Request code 0 is what these tests fix for the plug-in's permission request.
        assertEquals(0, request.requestCode);
    }

    @Test
    public void goToSettingOpensTheAppsDetails() {
        localNotification.goToSetting();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings screen for one app is chosen by a "package:" Uri that carries the package
        // name.
        assertEquals(Uri.parse("package:com.example.rain"), intent.getData());
    }

    @Test
    public void firedAlarmPostsTheNotification() {
        long before = System.currentTimeMillis();
        // The arguments are text, delay in seconds, key, title and ticker. The trigger must land
        // 60,000 ms after the call: if before is 1,000,000, it must lie between 1,060,000 and the
        // current time plus 60,000.
        plugin.sendNotification("Your energy is full", 60, 7, "Rain", "Energy!");
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60_000);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60_000);

        fire(alarm);
        // The key passed as 7 is expected back as the notification id.
        Notification notification = shadowOf(notifications()).getNotification(7);
        assertNotNull(notification);
        assertEquals("Rain", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your energy is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Energy!", notification.tickerText.toString());
        int appIcon = activity.getApplicationInfo().icon;
        // This check keeps the icon assertion below from passing trivially on a zero resource id.
        assertTrue(appIcon != 0);
        assertEquals(appIcon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // getSavedIntent recovers the intent held inside the PendingIntent, which is what a tap
        // would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.example.rain", tap.getComponent().getPackageName());
        assertEquals("com.nifty.cloud.mb.ncmbgcmplugin.UnityPlayerProxyActivity", tap.getComponent().getClassName());
    }

    @Test
    public void sameKeyTwiceKeepsOneAlarmWithTheNewTexts() {
        plugin.sendNotification("old", 60, 3, "Old title", "old");
        // Scheduling twice with key 3 must replace the first alarm rather than add a second one.
        // Firing the only alarm left must then show the second call's texts.
        plugin.sendNotification("new", 120, 3, "New title", "new");
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());

        fire(scheduled.get(0));
        Notification notification = shadowOf(notifications()).getNotification(3);
        assertEquals("New title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("new", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void cancelRemovesOnlyThatKeysAlarm() {
        plugin.sendNotification("one", 60, 1, "One", "one");
        plugin.sendNotification("two", 60, 2, "Two", "two");
        // Only key 1 is cancelled, so the alarm for key 2 must survive.
        plugin.cancelNotification(1);
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());

        fire(scheduled.get(0));
        // Key 1 must never be posted, even after the remaining alarm fires.
        assertNull(shadowOf(notifications()).getNotification(1));
        assertNotNull(shadowOf(notifications()).getNotification(2));
    }
}
