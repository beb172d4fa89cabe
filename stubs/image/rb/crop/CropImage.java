package image.rb.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the crop screen library, which no registry here serves. It crops the image at
 * "image-path" to aspectX:aspectY around its centre (the whole image when either is 0), writes
 * the crop back to that file and answers RESULT_OK with "image-path" naming it.
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra("image-path");
        int aspect_x = getIntent().getIntExtra("aspectX", 0);
        int aspect_y = getIntent().getIntExtra("aspectY", 0);

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspect_x > 0 && aspect_y > 0) {
            if (width * aspect_y > height * aspect_x) {
                width = height * aspect_x / aspect_y;
            } else {
                height = width * aspect_y / aspect_x;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);

        try {
            FileOutputStream output = new FileOutputStream(path);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, output);
            output.close();
            setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
