/*
 * Robolectric tests of StartActivity, the launcher screen. They cover which rows and ad areas
 * show, and the one-time permission request on first resume. They also cover switching the call
 * service on and off, with its permission, notification access and photo prerequisites. Further
 * tests check the daily 10:00 and 18:00 reminder alarms, the exit and ad consent dialogs, and the
 * settings and info rows. Permission requests go through Dexter, which starts DexterActivity;
 * answerPermissionRequest plays the user's answer. Shared state lives in the default shared
 * preferences, the FastSave flags, the static KingsHelper.is_ad_closed and the default time zone;
 * setUp and tearDown bring the latter two back to a known state.
 */
package com.king.photo.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.king.photo.callerid.firebase.EveningReceiver;
import com.king.photo.callerid.firebase.MorningReceiver;

import image.rb.crop.CropImage;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Exactly the set the service row requests; readyForService grants all of them.
     */
    static final String[] SERVICE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_NOTIFICATION_POLICY,
            Manifest.permission.SYSTEM_ALERT_WINDOW};

    Application app;
    SharedPreferences share;
    /**
     * Saved at construction so tearDown can undo localTimeIs, because the default zone is shared
     * by every later test in the process.
     */
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        share = PreferenceManager.getDefaultSharedPreferences(app);
        // Cleared so that start() does not trigger the first-run permission request; only
        // firstResumeAsksThePermissionsOnce sets it back to true.
        KingsHelper.is_ad_closed = false;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private StartActivity start() {
        // Launching with the package's launcher intent checks that StartActivity is what the
        // launcher opens.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private void goOffline() {
        // With no active network, KingsClass.isOnline reports false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void readyForService() {
        shadowOf(app).grantPermissions(SERVICE_PERMISSIONS);
        // Lists this app's listener in enabled_notification_listeners, which is how notification
        // access appears as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + MyNotificationService.class.getName());
    }

    @Test
    public void launcherOpensStartScreenWithItsRowsAlarmsAndAds() {
        StartActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_service_off).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rel_service_on).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_settings).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_info).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_layout).getVisibility());
        // Two alarms: one for the morning reminder and one for the evening reminder.
        assertEquals(2, alarms().size());
    }

    @Test
    public void removedAdsOrNoNetworkHideTheAdAreas() {
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        StartActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        // With REMOVE_ADS set, both ad areas are hidden, and the test also expects no alarms to be
        // scheduled.
        assertEquals(View.GONE, activity.findViewById(R.id.static_layout).getVisibility());
        assertEquals(0, alarms().size());

        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        // Being offline hides the same areas even with ads allowed.
        goOffline();
        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.static_layout).getVisibility());
    }

    /** Answers the request that Dexter started, as the user would; returns what it asked. */
    private Set<String> answerPermissionRequest(boolean grant) {
        Intent ask = shadowOf(app).getNextStartedActivity();
        // Dexter runs the request from its own DexterActivity, so the test builds that activity to
        // reach the system request.
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the shadow first means later permission checks agree with the granted
            // result.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Drops any launches the answer caused, so the caller's next getNextStartedActivity sees
        // only what follows.
        shadowOf(app).clearNextStartedActivities();
        return new HashSet<String>(Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void firstResumeAsksThePermissionsOnce() {
        // True mimics a fresh process. The flag stays set while the request is open and is cleared
        // only by the answer.
        KingsHelper.is_ad_closed = true;
        start();
        assertTrue(KingsHelper.is_ad_closed);

        // First run asks for six permissions, including ANSWER_PHONE_CALLS and READ_PHONE_STATE,
        // which the service row does not ask for.
        Set<String> first_run = new HashSet<String>(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE));
        assertEquals(first_run, answerPermissionRequest(false));
        // Even a denial clears the flag, so the second start asks for nothing.
        assertFalse(KingsHelper.is_ad_closed);
        start();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serviceRowSwitchesTheServiceOnAndOff() {
        readyForService();
        // A stored photo lets the switch skip the photo chooser.
        share.edit().putString("VIDEO_PATH", "/sdcard/photo.jpg").commit();
        StartActivity activity = start();

        activity.findViewById(R.id.rel_service_off).performClick();
        assertEquals("Service Started!", ShadowToast.getTextOfLatestToast());
        assertTrue(share.getBoolean("SERVICE_ONOFF", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_service_on).getVisibility());

        activity.findViewById(R.id.rel_service_on).performClick();
        assertEquals("Service Stopped!", ShadowToast.getTextOfLatestToast());
        assertFalse(share.getBoolean("SERVICE_ONOFF", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_service_off).getVisibility());
    }

    @Test
    public void serviceRowAsksItsPermissionsThenForNotificationAccess() {
        share.edit().putString("VIDEO_PATH", "/sdcard/photo.jpg").commit();
        StartActivity activity = start();

        // Without the permissions, the click asks for them; a denial leaves no dialog shown.
        activity.findViewById(R.id.rel_service_off).performClick();
        assertEquals(new HashSet<String>(Arrays.asList(SERVICE_PERMISSIONS)), answerPermissionRequest(false));
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.rel_service_off).performClick();
        answerPermissionRequest(true);
        // Once the permissions are granted, a dialog asks for notification access. Yes opens the
        // listener settings, and the service stays off until that access exists.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();

        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(share.getBoolean("SERVICE_ONOFF", false));
    }

    @Test
    public void withoutAPhotoTheServiceRowChoosesOneAndSwitchesOn() throws Exception {
        readyForService();
        // No VIDEO_PATH is stored, so the click first offers gallery or camera.
        StartActivity activity = start();

        activity.findViewById(R.id.rel_service_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = TestPhotos.jpeg(new File(app.getCacheDir(), "picked.jpg"), 0xFF336699);
        // The gallery result goes through crop; the cropped path then becomes VIDEO_PATH and the
        // service switches on.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String path = TestPhotos.crop(activity);

        assertEquals(path, share.getString("VIDEO_PATH", ""));
        assertTrue(share.getBoolean("SERVICE_ONOFF", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rel_service_on).getVisibility());
    }

    @Test
    public void cropResultWithoutAPathStoresNothing() {
        readyForService();
        StartActivity activity = start();
        activity.findViewById(R.id.rel_service_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A camera result with an empty intent still leads on to CropImage.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // A crop result that carries no path leaves VIDEO_PATH empty and the service off.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());

        assertEquals("", share.getString("VIDEO_PATH", ""));
        assertFalse(share.getBoolean("SERVICE_ONOFF", false));
    }

    @Test
    public void cameraPhotoSwitchesOnWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        readyForService();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        controller.get().findViewById(R.id.rel_service_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The activity is recreated before the camera result arrives, yet the photo is still
        // stored and the service comes on.
        String path = TestPhotos.crop(TestPhotos.captureAfterRecreation(controller, 0xFF336699));

        assertEquals(path, share.getString("VIDEO_PATH", ""));
        assertTrue(share.getBoolean("SERVICE_ONOFF", false));
    }

    @Test
    public void settingsAndInfoRowsOpenTheirScreens() {
        StartActivity activity = start();

        activity.findViewById(R.id.rel_settings).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rel_info).performClick();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        // InfoActivity's content root holds a ViewGroup whose first child is the text checked
        // below.
        ViewGroup content = Robolectric.buildActivity(InfoActivity.class, info).setup().get().findViewById(android.R.id.content);
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("Set Photo"));
    }

    /** Sets the default zone so that it is now the given local time. */
    private void localTimeIs(int hour, int minute) {
        // Minutes since midnight UTC, since epoch milliseconds carry no zone; for example, 08:00
        // UTC gives 480.
        long now_minutes = System.currentTimeMillis() / 60000 % (24 * 60);
        // The zone offset is the target minus now, in milliseconds. At 08:00 UTC with a target of
        // 9:30, that is (570 - 480) * 60000, or +90 minutes. The offset can be negative, and the
        // clock keeps moving, so the checks allow one minute.
        TimeZone.setDefault(new SimpleTimeZone((int) (hour * 60 + minute - now_minutes) * 60000, "test"));
    }

    /** Minutes from now to the first alarm of the given receiver. */
    private long minutesToFirst(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            // Alarms are told apart by the receiver their PendingIntent targets.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                // Each reminder must repeat daily.
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
                // Rounding to whole minutes absorbs the milliseconds that pass between scheduling
                // and this check.
                return Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0);
            }
        }
        throw new AssertionError("no alarm for " + receiver);
    }

    @Test
    public void dailyAlarmsStartTodayOrTomorrowOnceTheirHourHasPassed() {
        // At 9:30, the 10:00 alarm is 30 minutes away and the 18:00 alarm is 8 h 30 away.
        localTimeIs(9, 30);
        start();
        assertEquals(30, minutesToFirst(MorningReceiver.class), 1);
        assertEquals(8 * 60 + 30, minutesToFirst(EveningReceiver.class), 1);

        // At 19:00 both hours have passed, so both alarms move to tomorrow: 10:00 is 15 h away and
        // 18:00 is 23 h away.
        localTimeIs(19, 0);
        start();
        assertEquals(15 * 60, minutesToFirst(MorningReceiver.class), 1);
        assertEquals(23 * 60, minutesToFirst(EveningReceiver.class), 1);
    }

    @Test
    public void remindersPostANotificationThatOpensTheApp() throws Exception {
        start();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            // Fires each PendingIntent at once instead of waiting; idling the looper then delivers
            // the broadcasts.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Both notifications remain because their ids, 1 and 2, differ.
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            assertEquals(StartActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void backExitsThroughTheExitScreenOnlineOrTheDialogOffline() {
        StartActivity online = start();
        // Online, back alone finishes the activity.
        online.onBackPressed();
        assertTrue(online.isFinishing());

        goOffline();
        StartActivity offline = start();
        offline.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // No only dismisses the dialog; the activity stays open.
        exit.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(offline.isFinishing());

        offline.onBackPressed();
        // Yes dismisses the dialog and finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void eeaUserIsAskedForAdConsentUntilAnswered() {
        // EEA_USER makes start show the consent dialog.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        start();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_no).performClick();

        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        // No sets both ADS_CONSENT_SET and SHOW_NON_PERSONALIZE_ADS.
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
        start();
        // Once ADS_CONSENT_SET is true, the second start shows no new dialog, so the total stays
        // at one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
