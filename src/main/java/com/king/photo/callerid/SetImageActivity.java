/*
 * Lets the user pick an image from the camera or the gallery, crops it, and records the cropped
 * file's path. The path goes either into a contact row in the database or into the default
 * preferences. Both sources stage the image as a timestamped file in a folder on external storage,
 * held in cropped_file_temp, then launch CropImage with a request code that routes the crop back
 * through onActivityResult to SaveImagePath. Global.openfromcontact picks the destination; the
 * select-photo button clears it before the chooser dialog opens. On each resume, stored flags and
 * connectivity decide whether a muted native ad is loaded into the layout or the ad area is
 * hidden.
 */
package com.king.photo.callerid;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import image.rb.crop.CropImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SetImageActivity extends Activity {
    /**
     * Built with this Activity during field initialisation, before onCreate runs; SaveImagePath
     * uses it only to add a contact row.
     */
    DatabaseHandler db = new DatabaseHandler(this);
    Typeface font_type;
    RelativeLayout rel_select_photo, rel_contact_photo;
    TextView lbl_select_photo, lbl_contact_photo;
    public static Activity set_image_activity;
    /**
     * The two crop codes share the onActivityResult switch with the gallery and camera codes (1
     * and 2), so all four values must stay distinct.
     */
    private static final int CROP_CAMERA_IMAGE = 4, CROP_BG_IMAGE = 5;
    public static final int REQUEST_CODE_GALLERY = 1, REQUEST_CODE_TAKE_PICTURE = 2;
    public static final String TAG = "Set_Image_Activity";
    /**
     * Replaced with a millisecond timestamp name such as <millis>.jpg each time a camera or
     * gallery file is staged, before any shown code reads it.
     */
    public static String TEMP_CROPPED_PHOTO_FILE_NAME = "croppedphoto.jpg";
    /**
     * The staged file that CropImage is told to open; set by takePicture and getBgFileTemp, and
     * rebuilt from outputFileUri when the camera returns.
     */
    private File cropped_file_temp;
    Dialog image_choose_dialog;
    ImageView gallery_img, camera_img;
    static File f;
    String save_location;
    /**
     * Capture target handed to the camera app; it is saved and restored with the instance state so
     * the camera result can still find the file.
     */
    Uri outputFileUri;
    InputStream input = null;
    BufferedInputStream buf;
    /**
     * Default preferences, where the non-contact branch of SaveImagePath stores the cropped path.
     */
    SharedPreferences share;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_image);

        // A screen recreated while the camera was open gets the capture's location back.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        //----------assign Activity---------//
        set_image_activity = SetImageActivity.this;

        //-------Set Font Type--------//
        font_type = Typeface.createFromAsset(getAssets(), KingsHelper.roboto_font_path);

        // The field keeps the default preferences; the local declared a few lines below shadows it
        // only for the screen-size write.
        share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen width and height go to a separate "dim" preferences file, not to the default
        // preferences held in the field.
        SharedPreferences share = getSharedPreferences("dim", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt("width", displaymetrics.widthPixels);
        editor.putInt("height", displaymetrics.heightPixels);
        // commit writes synchronously, so both sizes are stored before the layout is wired up.
        editor.commit();

        rel_select_photo = findViewById(R.id.rel_select_photo);
        rel_contact_photo = findViewById(R.id.rel_contact_photo);

        //-------TextView------//
        lbl_select_photo = findViewById(R.id.lbl_select_photo);
        lbl_contact_photo = findViewById(R.id.lbl_contact_photo);

        //-------Apply Font------//
        lbl_select_photo.setTypeface(font_type);
        lbl_contact_photo.setTypeface(font_type);

        //-------OnClick------//
        rel_select_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag makes a crop started from this button save to the preferences
                // rather than to a contact row.
                Global.openfromcontact = false;
                ImageChooseDialog();
            }
        });

        rel_contact_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contact list screen opens only after READ_CONTACTS is granted; on denial
                // nothing opens.
                TedPermission.with(SetImageActivity.this)
                        .setPermissions(Manifest.permission.READ_CONTACTS)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Log.e("Permission:", "Permission Granted!");

                                Intent intent = new Intent(SetImageActivity.this, GetContactsActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                Log.e("Permission:", "Permission Denied!");

                                // Denial only resets the shared ad flag and leaves the user on
                                // this screen.
                                KingsHelper.is_ad_closed = false;
                            }
                        }).check();
            }
        });
    }

    //-------Select Image Dialog-----//
    public void ImageChooseDialog() {
        // The dialog is rebuilt on every call and kept in a field so the permission callbacks
        // below can dismiss it.
        image_choose_dialog = new Dialog(this, R.style.TransparentBackground);
        image_choose_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        image_choose_dialog.setContentView(R.layout.custom_dialog_selectimage);
        camera_img = image_choose_dialog.findViewById(R.id.camera);
        gallery_img = image_choose_dialog.findViewById(R.id.gallery);

        camera_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Write access is requested because takePicture creates the folder and the target
                // file on external storage.
                TedPermission.with(SetImageActivity.this)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Log.e("Permission:", "Permission Granted!");

                                KingsHelper.is_ad_closed = false;
                                // The camera is launched before the dialog closes; on denial the
                                // dialog stays open so the user can pick again.
                                takePicture();
                                image_choose_dialog.dismiss();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                Log.e("Permission:", "Permission Denied!");

                                KingsHelper.is_ad_closed = false;
                            }
                        }).check();
            }
        });

        gallery_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read access is enough for the gallery, since the picked image is read through
                // the content resolver before being copied.
                TedPermission.with(SetImageActivity.this)
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Log.e("Permission:", "Permission Granted!");

                                KingsHelper.is_ad_closed = false;
                                openGallery();
                                image_choose_dialog.dismiss();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                Log.e("Permission:", "Permission Denied!");

                                KingsHelper.is_ad_closed = false;
                            }
                        }).check();
            }
        });

        image_choose_dialog.show();
    }

    //---------open camera---------//
    private void takePicture() {

        // Builds <external storage>/<Global.Folder_Name>/<millis>.jpg, creates the folder if it is
        // missing, and asks the camera app to write the capture there through EXTRA_OUTPUT. The
        // result returns under REQUEST_CODE_TAKE_PICTURE. Any exception is only printed, so the
        // camera may simply not open.
        try {

            save_location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Global.Folder_Name;
            TEMP_CROPPED_PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
            File delfile = new File(save_location + "/" + TEMP_CROPPED_PHOTO_FILE_NAME);
            // A file already at this timestamped name is removed so the capture starts from an
            // empty target.
            if (delfile.exists()) {

                delfile.delete();
            }

            File getfile = new File(save_location);
            if (!getfile.exists()) {

                // mkdirs also creates missing parent folders; its boolean result is not checked.
                getfile.mkdirs();
            }

            File file = new File(save_location + "/" + TEMP_CROPPED_PHOTO_FILE_NAME);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            this.cropped_file_temp = file;
            outputFileUri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //--------open gallery--------------//
    private void openGallery() {
        Intent allGalleryIntent = new Intent(Intent.ACTION_PICK);
        allGalleryIntent.setType("image/*");
        startActivityForResult(allGalleryIntent, REQUEST_CODE_GALLERY);
    }

    //--------onActivity Result-----------------//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed result from any of the four requests is dropped here, leaving
        // staged files and fields as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                try {

                    // A picked image arrives as a content URI while CropImage takes a file path,
                    // so its bytes are first copied into a freshly staged file.
                    getBgFileTemp();
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(cropped_file_temp);
                    // copyStream catches its own read and write errors, so only opening or closing
                    // the streams can reach the catches below.
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();

                    // Gallery images go to the crop screen with a 3:5 aspect and come back under
                    // CROP_BG_IMAGE.
                    startBgCropImage();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;

            case REQUEST_CODE_TAKE_PICTURE:

                // Rebuilt from the URI because this screen may have been recreated while the
                // camera was open; onCreate restores outputFileUri but not this field.
                cropped_file_temp = new File(outputFileUri.getPath());
                try {
                    input = new FileInputStream(new File(outputFileUri.getPath()));
                    // Nothing reads the capture here; the crop screen opens it by its path.
                    input.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                buf = new BufferedInputStream(input);
                // Camera captures go to the crop screen with aspect 0:0 and come back under
                // CROP_CAMERA_IMAGE.
                startCameraCropImage();
                break;

            case CROP_CAMERA_IMAGE:

                // The early return above already guarantees RESULT_OK, so this test always passes.
                if (resultCode == RESULT_OK) {
                    try {
                        // CropImage returns the cropped file's path under the same "image-path"
                        // key it was given.
                        String videoPath = data.getStringExtra("image-path");
                        if (videoPath == null) {
                            // Returning here also skips the super.onActivityResult call at the
                            // end.
                            return;
                        }

                        SaveImagePath(videoPath);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;

            case CROP_BG_IMAGE:
                // Handled the same way as the camera crop; only the request code differs.
                if (resultCode == RESULT_OK) {
                    try {
                        String videoPath = data.getStringExtra("image-path");
                        if (videoPath == null) {
                            return;
                        }

                        SaveImagePath(videoPath);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
        }
        // Reached only when no branch returned early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //---------get bg file Temp------------//
    private void getBgFileTemp() {

        // Uses the same folder and timestamp naming as takePicture but only sets
        // cropped_file_temp; outputFileUri is left untouched for the gallery path.
        save_location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Global.Folder_Name;
        TEMP_CROPPED_PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";
        File delfile = new File(save_location + "/" + TEMP_CROPPED_PHOTO_FILE_NAME);
        if (delfile.exists()) {

            delfile.delete();
        }

        File getfile = new File(save_location);
        if (!getfile.exists()) {

            getfile.mkdirs();
        }
        this.cropped_file_temp = new File(save_location, TEMP_CROPPED_PHOTO_FILE_NAME);
    }

    //---------copy input stream to file------//
    private void copyStream(InputStream inputStream, FileOutputStream fileOutputStream) {
        try {
            // Copies in 1024-byte chunks until read returns -1; for example a 2500-byte image is
            // written as 1024, 1024 and then 452 bytes. Neither stream is closed here, so the
            // caller must close both.
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    return;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //---------start Bg Crop----------//
    private void startBgCropImage() {

        Intent intent = new Intent(this, CropImage.class);
        // The crop screen is given the staged file's path, scaling on, and a 3:5 aspect; its
        // result routes to the CROP_BG_IMAGE branch.
        intent.putExtra("image-path", this.cropped_file_temp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 5);
        startActivityForResult(intent, CROP_BG_IMAGE);
    }

    //-------Camera Crop Image-----------//
    private void startCameraCropImage() {

        Intent intent = new Intent(this, CropImage.class);
        // Same extras as the gallery crop except both aspect values are 0, and the result routes
        // to the CROP_CAMERA_IMAGE branch.
        intent.putExtra("image-path", this.cropped_file_temp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        startActivityForResult(intent, CROP_CAMERA_IMAGE);
    }

    //-----------Save cropped image path--------------//
    private void SaveImagePath(String video_path) {

        // The success toast appears before either destination is written.
        KingsClass.ShowSuccessToast(SetImageActivity.this, "Image set successfully!");

        if (Global.openfromcontact) {

            // Pairs the contact name and number held in Global with the cropped path in a new
            // database row.
            db.addContact(new ContactData(Global.contact_name, Global.contact_no, video_path));

            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing instance of this screen in the task,
            // clearing activities above it, and finish then closes the current one.
            Intent intent = new Intent(getApplicationContext(), SetImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            // Outside the contact flow the path is stored under VIDEO_PATH in the default
            // preferences and mirrored in Global.video_path.
            editor = share.edit();
            editor.putString("VIDEO_PATH",video_path);
            editor.commit();

            Global.video_path = video_path;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may return to a recreated screen, which then needs the capture's location.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The ad decision is repeated on each resume, so changed flags or connectivity take effect
        // when the user returns.
        AdMobConsent();
    }

    /**
     * With REMOVE_ADS set, or while offline, the ad area is hidden. An EEA user with no stored
     * consent gets the consent process instead of an ad, and everyone else gets an ad load. For
     * example, online with EEA_USER true and ADS_CONSENT_SET false, the consent process runs and
     * the ad layout is left as it is.
     */
    private void AdMobConsent(){

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (KingsClass.isOnline(SetImageActivity.this)) {

                boolean eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);

                if (eea_user) {

                    boolean consent_status = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);

                    if (consent_status) {

                        LoadUnifiedNativeAd();
                    } else {

                        KingsClass.DoConsentProcess(SetImageActivity.this, set_image_activity);
                    }
                } else {
                    //Call Unified Native Ad Mob
                    LoadUnifiedNativeAd();
                }
            } else {

                rel_native_ad = findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.GONE);
            }
        }else{

            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);
        }
    }

    //-------Load Unified Native Ad-------//
    UnifiedNativeAd unified_native_ad;
    /**
     * Looked up only in the branches that hide the ad area.
     */
    RelativeLayout rel_native_ad;

    AdRequest native_ad_request;

    private void LoadUnifiedNativeAd() {

        // The ad unit id comes from KingsHelper; the listener below fills the layout once an ad
        // arrives.
        AdLoader.Builder builder = new AdLoader.Builder(SetImageActivity.this, KingsHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // A fresh ad view replaces whatever native_ad_layout held before, so repeated
                // loads on resume never stack views.
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // A failure is only logged; the ad layout keeps whatever content it already had.
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        // The "npa" value of "1" asks AdMob for non-personalised ads, and this extras bundle is
        // attached only when SHOW_NON_PERSONALIZE_ADS is set.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {

            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {

        // Kept in a field so onPause and onDestroy can destroy the loaded ad.
        unified_native_ad = unifiedNativeAd;

        VideoController controller = unifiedNativeAd.getVideoController();
        // The end-of-video callback only defers to the default behaviour.
        controller.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View icon_view = adView.findViewById(R.id.ad_app_icon);
        View headline_view = adView.findViewById(R.id.ad_headline);
        View body_view = adView.findViewById(R.id.ad_body);
        View star_view = adView.findViewById(R.id.ad_stars);
        View price_view = adView.findViewById(R.id.ad_price);
        View store_view = adView.findViewById(R.id.ad_store);
        View advertisor_view = adView.findViewById(R.id.ad_advertiser);
        View action_view = adView.findViewById(R.id.ad_call_to_action);

        // Registering each asset view ties it to the ad, so the ad SDK can link user interaction
        // with those views to the ad.
        adView.setIconView(icon_view);
        adView.setHeadlineView(headline_view);
        adView.setBodyView(body_view);
        adView.setStarRatingView(star_view);
        adView.setPriceView(price_view);
        adView.setStoreView(store_view);
        adView.setAdvertiserView(advertisor_view);
        adView.setCallToActionView(action_view);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        ImageView imageView = adView.findViewById(R.id.ad_image);
        // The static image view is hidden; ad media is shown through the MediaView registered
        // above.
        imageView.setVisibility(View.GONE);

        //----------start populate view things-----------//
        ((TextView) headline_view).setText(unifiedNativeAd.getHeadline());
        ((TextView) body_view).setText(unifiedNativeAd.getBody());
        ((Button) action_view).setText(unifiedNativeAd.getCallToAction());

        //----------If icon is null then hide the view-----------//
        if (unifiedNativeAd.getIcon() == null) {
            //----------hide icon view-----------//
            icon_view.setVisibility(View.GONE);
        } else {
            ((ImageView) icon_view).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            icon_view.setVisibility(View.VISIBLE);
        }

        //----------If price is null then hide the view-----------//
        if (unifiedNativeAd.getPrice() == null) {
            price_view.setVisibility(View.INVISIBLE);
        } else {
            price_view.setVisibility(View.VISIBLE);
            ((TextView) price_view).setText(unifiedNativeAd.getPrice());
        }

        //----------If store is null then hide the view-----------//
        if (unifiedNativeAd.getStore() == null) {
            store_view.setVisibility(View.INVISIBLE);
        } else {
            store_view.setVisibility(View.VISIBLE);
            ((TextView) store_view).setText(unifiedNativeAd.getStore());
        }

        //----------If Star Rating is null then hide the view-----------//
        if (unifiedNativeAd.getStarRating() == null) {
            star_view.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) star_view).setRating(unifiedNativeAd.getStarRating().floatValue());
            star_view.setVisibility(View.VISIBLE);
        }

        //----------If Advertiser is null then hide the view-----------//
        if (unifiedNativeAd.getAdvertiser() == null) {
            advertisor_view.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertisor_view).setText(unifiedNativeAd.getAdvertiser());
            advertisor_view.setVisibility(View.VISIBLE);
        }

        //----------Hide Body,Price,Store; show Stars,Advertiser-----------//
        body_view.setVisibility(View.GONE);
        // These unconditional settings override the null checks above: stars and advertiser are
        // always shown, and body, store and price are always hidden.
        star_view.setVisibility(View.VISIBLE);
        advertisor_view.setVisibility(View.VISIBLE);

        store_view.setVisibility(View.GONE);
        price_view.setVisibility(View.GONE);

        // The ad is bound last, after every asset view has been registered and filled.
        adView.setNativeAd(unifiedNativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the ad loaded most recently, if one was ever loaded.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing also destroys the loaded ad; the next onResume requests a new one through
        // AdMobConsent.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

         // BackScreen runs after the default back handling.
         BackScreen();
    }

    private void BackScreen(){

        finish();
    }

}
