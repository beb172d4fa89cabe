/*
 * Helpers that play the camera, the gallery and the crop screen in Robolectric tests. jpeg leaves
 * a solid-colour picture where those apps would leave one. crop and captureAfterRecreation each
 * take the next intent the activity started for a result, so each must run right after the app
 * starts that intent, and each then hands the reply back to the activity.
 */
package com.king.photo.callerid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import image.rb.crop.CropImage;

/** Acts the camera and the gallery, and runs the crop screen the app starts. */
final class TestPhotos {

    /**
     * Writes a 60 by 60 JPEG of one colour at quality 90, creating any missing parent folders, and
     * returns the same file.
     */
    static File jpeg(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream output = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        output.close();
        return file;
    }

    /** Runs the CropImage that the activity started and hands its result back. */
    static String crop(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), started.intent.getComponent().getClassName());
        CropImage crop = Robolectric.buildActivity(CropImage.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return shadowOf(crop).getResultIntent().getStringExtra("image-path");
    }

    /** The system recreates the activity while the camera is open; the camera then returns to it. */
    static <T extends Activity> T captureAfterRecreation(ActivityController<T> controller, int color) throws Exception {
        // Read before recreate, because the started intent is recorded on the shadow of the old
        // instance.
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        T activity = controller.recreate().get();
        // Writes the picture to the EXTRA_OUTPUT path only after the activity was rebuilt, as the
        // camera would.
        jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        return activity;
    }
}
