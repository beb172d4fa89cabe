/*
 * Robolectric tests of the incoming call screen. ring creates MyNotificationService, whose
 * CallHelper watches the phone state. It then puts the telephony shadow into the ringing state and
 * returns the activity started in response, or null if none was. The tests check which photo,
 * name, number and theme the screen shows, and that answer and reject reach TelecomManager. They
 * also check that the screen closes and releases the keyguard and its timer when the call ends or
 * the screen is destroyed.
 */
package com.king.photo.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.File;
import java.time.Duration;

import device.contacts.ContactsProviderStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingCallTest.CallRecordingTelecomManager.class)
public class IncomingCallTest {

    /** Records what the app asks of the telecom service, which Robolectric's shadow ignores. */
    @Implements(TelecomManager.class)
    public static class CallRecordingTelecomManager extends ShadowTelecomManager {
        /**
         * These counts are static, so they would carry over between tests; setUp resets them to
         * zero.
         */
        static int accepted, ended;

        @Implementation
        protected void acceptRingingCall() {
            // Counts the call instead of answering, so a test can assert exactly one accept.
            accepted++;
        }

        @Implementation
        public boolean endCall() {
            ended++;
            // Returns success, so the app carries on as if the call had ended.
            return true;
        }
    }

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CallRecordingTelecomManager.accepted = 0;
        CallRecordingTelecomManager.ended = 0;
        // Granted before the service starts watching the phone state.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The provider knows one contact, with number +919876543210, and the ringing screen shows
        // that contact's name.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts")
                .addContact("1", "Asha", "+919876543210");
    }

    /** Rings the phone while MyNotificationService runs and returns what was started. */
    private Intent ring(String number) {
        // Creating the service starts its CallHelper, which must be listening before the state
        // changes.
        Robolectric.buildService(MyNotificationService.class).create();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // Runs main-looper work due within 200 ms, so a slightly delayed start of the ringing
        // screen is still caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(app).getNextStartedActivity();
    }

    private ActivityController<IncomingCallActivity> ringingScreen(String number) {
        // SERVICE_ONOFF is the flag StartActivity's service row sets; without it nothing opens, as
        // nothingOpensWhileTheServiceIsOff checks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SERVICE_ONOFF", true).commit();
        Intent started = ring(number);
        assertEquals(IncomingCallActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is replayed into a real activity, so its extras drive the screen
        // under test.
        return Robolectric.buildActivity(IncomingCallActivity.class, started).setup();
    }

    @Test
    public void ringingShowsTheContactsPhotoNameNumberAndTheme() throws Exception {
        File general = TestPhotos.jpeg(new File(app.getFilesDir(), "general.jpg"), 0xFF0000FF);
        File own = TestPhotos.jpeg(new File(app.getFilesDir(), "own.jpg"), 0xFF00FF00);
        // A general photo goes under VIDEO_PATH and a per-contact photo into the database; the
        // per-contact one must win. THEME_NO 3 selects the green3 and red3 buttons.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("VIDEO_PATH", general.getPath()).putInt("THEME_NO", 3).commit();
        // Stored under 9876543210, so the ringing number +919876543210 must be cut to its last ten
        // digits to match.
        new DatabaseHandler(app).addContact(new ContactData("Asha", "9876543210", own.getPath()));

        IncomingCallActivity activity = ringingScreen("+919876543210").get();

        assertEquals("+919876543210", ((TextView) activity.findViewById(R.id.phon_num)).getText().toString());
        assertEquals("Asha", ((TextView) activity.findViewById(R.id.cont_name)).getText().toString());
        // The photos are compared by one pixel of each decoded file, which is enough to tell them
        // apart.
        assertEquals(BitmapFactory.decodeFile(own.getPath()).getPixel(10, 10), shownPixel(activity));
        assertEquals(R.drawable.green3, shadowOf(activity.findViewById(R.id.answer).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.red3, shadowOf(activity.findViewById(R.id.reject).getBackground()).getCreatedFromResId());
        assertTrue(!activity.isFinishing());
    }

    private int shownPixel(IncomingCallActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.Image_Photo)).getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void aCallerWithoutAPhotoGetsTheGeneralOne() throws Exception {
        File general = TestPhotos.jpeg(new File(app.getFilesDir(), "general.jpg"), 0xFF0000FF);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("VIDEO_PATH", general.getPath()).commit();

        // An unknown number finds no row, so the screen falls back to the VIDEO_PATH photo.
        IncomingCallActivity activity = ringingScreen("05551234567").get();

        assertEquals(BitmapFactory.decodeFile(general.getPath()).getPixel(10, 10), shownPixel(activity));
    }

    @Test
    public void nothingOpensWhileTheServiceIsOff() {
        // SERVICE_ONOFF is unset here, so ringing must start no activity.
        assertNull(ring("+919876543210"));
    }

    @Test
    public void acceptAnswersOnceThePermissionIsGranted() {
        // ANSWER_PHONE_CALLS is granted first. The looper is idled after the click so any work the
        // click posted runs before the count is read.
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        IncomingCallActivity activity = ringingScreen("+919876543210").get();

        activity.findViewById(R.id.answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, CallRecordingTelecomManager.accepted);
    }

    @Test
    public void rejectEndsTheCallAndClosesTheScreen() {
        IncomingCallActivity activity = ringingScreen("+919876543210").get();

        activity.findViewById(R.id.reject).performClick();

        // A single click on reject both ends the call once and closes the screen.
        assertEquals(1, CallRecordingTelecomManager.ended);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenClosesWhenTheCallEnds() {
        IncomingCallActivity activity = ringingScreen("+919876543210").get();

        // Moving the phone to idle must finish the ringing screen without any click.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedScreenGivesBackTheKeyguardAndStopsItsTimer() {
        ActivityController<IncomingCallActivity> screen = ringingScreen("+919876543210");
        // The keyguard is disabled while the screen shows and must be enabled again once the
        // screen is destroyed.
        KeyguardManager.KeyguardLock lock = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
        assertFalse(shadowOf(lock).isEnabled());

        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(shadowOf(lock).isEnabled());
        // A next scheduled time of zero means nothing is left queued on the main looper, so the
        // screen's timer was removed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
