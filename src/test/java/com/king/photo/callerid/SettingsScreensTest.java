/*
 * Robolectric tests of the settings screens. HomeActivity's rows must open SetImageActivity and
 * ThemeSelectionActivity, and a theme tap must store THEME_NO. SetImageActivity's Select photo row
 * must run the camera and crop steps and store the result as the general photo under VIDEO_PATH.
 * This must also work when the activity is recreated between the camera request and its result.
 */
package com.king.photo.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    Application app = RuntimeEnvironment.getApplication();

    private String nextStarted() {
        // Pops the next recorded launch, so successive calls check each launch in order.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsOpenSetPhotoAndSetTheme() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        activity.findViewById(R.id.rel_set_photo).performClick();
        assertEquals(SetImageActivity.class.getName(), nextStarted());
        activity.findViewById(R.id.rel_set_theme).performClick();
        assertEquals(ThemeSelectionActivity.class.getName(), nextStarted());
    }

    @Test
    public void tappingAThemeStoresIt() {
        ThemeSelectionActivity activity = Robolectric.buildActivity(ThemeSelectionActivity.class).setup().get();

        activity.findViewById(R.id.theme_4).performClick();

        // theme_4 is the fourth row, so 4 is stored; reading the default 0 would mean nothing was
        // written.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("THEME_NO", 0));
        assertEquals("Theme set successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectPhotoFromTheCameraStoresTheCroppedPhoto() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Global.openfromcontact = true;
        SetImageActivity activity = Robolectric.buildActivity(SetImageActivity.class).setup().get();

        activity.findViewById(R.id.rel_select_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The test writes the photo to the output URI, as the camera would, and returns no data.
        TestPhotos.jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xFF996633);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        String path = TestPhotos.crop(activity);

        // The cropped photo's path becomes the general photo under VIDEO_PATH.
        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(app).getString("VIDEO_PATH", ""));
    }

    @Test
    public void cameraPhotoIsStoredWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SetImageActivity> controller = Robolectric.buildActivity(SetImageActivity.class).setup();

        controller.get().findViewById(R.id.rel_select_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // The activity is recreated before the camera result arrives, yet the cropped path must
        // still be stored.
        String path = TestPhotos.crop(TestPhotos.captureAfterRecreation(controller, 0xFF996633));

        assertEquals(path, PreferenceManager.getDefaultSharedPreferences(app).getString("VIDEO_PATH", ""));
    }
}
