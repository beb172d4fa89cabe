/*
 * Runs the start screen, which switches a stored service flag on and off and lets the user pick
 * the image that goes with it. Switching on first passes a runtime permission request and a
 * notification-access check. If no image path is stored yet, a camera or gallery chooser opens
 * instead. The picked image goes through a 3:5 crop screen, and the result path is saved to
 * preferences or, when Global.openfromcontact is set, as a contact row. The SERVICE_ONOFF and
 * VIDEO_PATH preferences are the shared state behind the two toggle rows, while each resume may
 * re-ask for permissions and loads a native ad according to the stored ad-removal and consent
 * flags.
 */
package com.king.photo.callerid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.king.photo.callerid.firebase.EveningReceiver;
import com.king.photo.callerid.firebase.MorningReceiver;

import image.rb.crop.CropImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import rb.exit.nativelibrary.MyExitView;

public class StartActivity extends Activity {

    /* Activity request codes */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    /**
     * The two crop codes tell a crop started from a camera shot apart from one started from a
     * gallery copy. Together with 1 and 2 every code is distinct, which is all the switch in
     * onActivityResult relies on to route a result.
     */
    private static final int CROP_CAMERA_IMAGE = 0x4;
    private static final int CROP_BG_IMAGE = 0x5;

    /**
     * Set in onCreate and handed to the consent and exit dialogs as the activity they act on;
     * being static, it keeps referring to the last created instance until the next onCreate
     * replaces it.
     */
    public static Activity home_activity;

    /**
     * Static and rewritten per pick: takePicture sets it to the current time in milliseconds plus
     * .jpg, and getBgFileTemp resets it to this fixed name, so gallery picks always overwrite the
     * same file.
     */
    public static String TEMP_CROPPED_PHOTO_FILE_NAME = "croppedphoto.jpg"; // Cropped photo file name
    public static boolean flag;
    /**
     * Used only by Save_img_path, to store a contact row when the crop was started from the
     * contact flow.
     */
    DatabaseHandler db = new DatabaseHandler(this);

    /**
     * Where the camera app writes its shot; kept across recreation through onSaveInstanceState and
     * onCreate so the capture result can still be located.
     */
    Uri outputFileUri;
    String save_location;
    Typeface font_type;
    Dialog image_choose_dialog;
    ImageView camera_img, gallery_img;
    /**
     * The image file handed to the crop screen by path: the camera output in the capture flow,
     * croppedphoto.jpg in the gallery flow.
     */
    private File cropped_file_temp;
    BufferedInputStream buf;
    InputStream input = null;

    /**
     * In-memory copy of the SERVICE_ONOFF preference; ServiceOnOff and Save_img_path keep it, the
     * stored value and the visible row in step.
     */
    boolean setting;
    String path;

    TextView lbl_service_on, lbl_service_off, lbl_settings, lbl_info;
    RelativeLayout rel_service_on, rel_service_off, rel_settings, rel_info, rel_native_ad, rel_static_ads;
    SharedPreferences share;
    SharedPreferences.Editor editor;

    Button button;

    AdRequest native_ad_request;
    /**
     * The last native ad shown, kept so onPause and onDestroy can release it; null until an ad has
     * loaded.
     */
    UnifiedNativeAd unified_native_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A screen recreated while the camera was open gets the capture's location back.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Get screen width and height in pixels
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // save height and width in preferences
        SharedPreferences myprefs = getSharedPreferences("dim", MODE_PRIVATE);
        SharedPreferences.Editor prefsedit = myprefs.edit();
        prefsedit.putInt("width", displayMetrics.widthPixels);
        prefsedit.putInt("height", displayMetrics.heightPixels);
        // commit writes synchronously, so the width and height are stored before the layout is
        // even set.
        prefsedit.commit();

        // The stored flag decides which toggle row is shown below. path is read here as well, but
        // ServiceOnOff reads VIDEO_PATH from preferences again rather than using this copy.
        setting = share.getBoolean("SERVICE_ONOFF", false);
        path = share.getString("VIDEO_PATH", "");

        setContentView(R.layout.activity_start);

        //Initialize this activity as ExitActivity
        home_activity = this;
        // Registers this activity with the exit library; onBackPressed later calls OpenExitScreen
        // without passing any context.
        MyExitView.init(this);

        font_type = Typeface.createFromAsset(getAssets(), KingsHelper.roboto_font_path);
        rel_service_on = findViewById(R.id.rel_service_on);
        rel_service_off = findViewById(R.id.rel_service_off);
        rel_settings = findViewById(R.id.rel_settings);
        rel_info = findViewById(R.id.rel_info);

        lbl_service_on = findViewById(R.id.lbl_service_on);
        lbl_service_off = findViewById(R.id.lbl_service_off);
        lbl_settings = findViewById(R.id.lbl_settings);
        lbl_info = findViewById(R.id.lbl_info);

        lbl_service_on.setTypeface(font_type);
        lbl_service_off.setTypeface(font_type);
        lbl_settings.setTypeface(font_type);
        lbl_info.setTypeface(font_type);

        // The settings and info rows only open other screens and skip the permission checks that
        // the toggle rows run.
        rel_settings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(StartActivity.this, HomeActivity.class);
                startActivity(i);
            }
        });

        rel_info.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(StartActivity.this, InfoActivity.class);
                startActivity(i);
            }
        });

        // Exactly one of the on and off rows is visible at a time; tapping whichever is shown runs
        // the same permission check and then ServiceOnOff, which flips the state.
        if (setting) {
            rel_service_off.setVisibility(View.GONE);
            rel_service_on.setVisibility(View.VISIBLE);
        } else {
            rel_service_off.setVisibility(View.VISIBLE);
            rel_service_on.setVisibility(View.GONE);
        }

        rel_service_on.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The notification-listener check runs only after all six permissions are granted;
                // if that access is missing, the explanatory dialog opens instead of toggling.
                TedPermission.with(StartActivity.this)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                                Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Log.e("Permission:", "Permission Granted!");
                                // Clearing this flag stops the next onResume from starting
                                // CheckPermission again.
                                KingsHelper.is_ad_closed = false;

                                if (!isAccessGranted())
                                    ConformPermissionDialog();
                                else
                                    ServiceOnOff();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                Log.e("Permission:", "Permission Denied!");
                                KingsHelper.is_ad_closed = false;
                            }
                        })
                        .check();
            }
        });

        // Same as the handler above; the rows differ only in which one is visible, since
        // ServiceOnOff decides the direction from setting.
        rel_service_off.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TedPermission.with(StartActivity.this)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                                Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Log.e("Permission:", "Permission Granted!");
                                KingsHelper.is_ad_closed = false;

                                if (!isAccessGranted())
                                    ConformPermissionDialog();
                                else
                                    ServiceOnOff();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                Log.e("Permission:", "Permission Denied!");
                                KingsHelper.is_ad_closed = false;
                            }
                        })
                        .check();
            }
        });

        // Schedule the daily morning and evening broadcasts unless ads are removed
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            MorningTask();
            EveningTask();
        }
    }

    /**
     * Reads the secure setting that lists enabled notification listeners and looks for this
     * package name in it. A missing setting makes getString return null, so contains throws and
     * the catch turns that into false. The match is a plain substring test on the whole list.
     */
    private boolean isAccessGranted() {
        try {
            String notificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            // check if listener permission granted
            return notificationListeners.contains(getApplicationContext().getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("SetTextI18n")
    private void ConformPermissionDialog() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the rate dialog layout and overwrites its header, message and button labels, so
        // the texts shown come from this method rather than the layout.
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);

        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_meg = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        Typeface font_type = Typeface.createFromAsset(getAssets(), KingsHelper.roboto_font_path);

        btn_yes.setTypeface(font_type);
        btn_no.setTypeface(font_type);
        txt_header.setTypeface(font_type);
        txt_meg.setTypeface(font_type);

        txt_header.setText("App Usage Access");
        txt_meg.setText("This feature requires 'App Usage Access' permission.\nClick Continue, under 'usage data access' find the app 'Love Theme Caller ID' & enable 'Allow usage tacking' permission.");
        btn_yes.setText("Continue");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new OnClickListener() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View arg0) {

                // Below API 22, Continue only closes the dialog. From 22 on it checks again: if
                // access was granted in the meantime the service toggles; otherwise a toast
                // explains and the notification-listener settings open, and the user must tap the
                // row again afterwards, since onResume does not repeat this check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (isAccessGranted()) {
                        ServiceOnOff();
                    } else {
                        KingsClass.ShowSuccessToast(StartActivity.this, "For answer incoming call you need to give notification access!");
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        startActivity(intent);
                    }
                }
                // Dismissed in every branch, including after the settings screen has been
                // launched.
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    /**
     * Flips the service flag. Turning off always succeeds and clears SERVICE_ONOFF. Turning on
     * needs a stored VIDEO_PATH: with none, the image chooser opens and the flag is set only later
     * by Save_img_path once a crop returns; with one, the flag is set at once. Both writes use
     * commit, so the preference is stored before the rows change.
     */
    protected void ServiceOnOff() {
        if (setting) {
            setting = false;
            editor = share.edit();
            editor.putBoolean("SERVICE_ONOFF", false);
            editor.commit();
            rel_service_on.setVisibility(View.GONE);
            rel_service_off.setVisibility(View.VISIBLE);
            KingsClass.ShowErrorToast(this, "Service Stopped!");
        } else {
            if (share.getString("VIDEO_PATH", "").length() == 0) {
                // Clearing this sends the eventual crop result to the preference branch of
                // Save_img_path rather than adding a contact.
                Global.openfromcontact = false;
                ImageChooseDialog();
            } else {
                setting = true;
                editor = share.edit();
                editor.putBoolean("SERVICE_ONOFF", true);
                editor.commit();
                rel_service_off.setVisibility(View.GONE);
                rel_service_on.setVisibility(View.VISIBLE);
                KingsClass.ShowSuccessToast(this, "Service Started!");
            }
        }
    }

    /**
     * Shows a two-option dialog. Each option first asks for storage permissions and only starts
     * the camera or gallery when they are granted, dismissing the dialog at that point. A denial
     * leaves the dialog open, so the user can choose again or back out.
     */
    public void ImageChooseDialog() {
        image_choose_dialog = new Dialog(this, R.style.TransparentBackground);
        image_choose_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        image_choose_dialog.setContentView(R.layout.custom_dialog_selectimage);

        camera_img = image_choose_dialog.findViewById(R.id.camera);
        gallery_img = image_choose_dialog.findViewById(R.id.gallery);

        camera_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TedPermission.with(StartActivity.this)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Log.e("Permission:", "Permission Granted!");
                                KingsHelper.is_ad_closed = false;

                                takePicture();
                                image_choose_dialog.dismiss();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                Log.e("Permission:", "Permission Denied!");
                                KingsHelper.is_ad_closed = false;
                            }
                        })
                        .check();
            }
        });

        gallery_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TedPermission.with(StartActivity.this)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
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
                        })
                        .check();
            }
        });

        image_choose_dialog.show();
    }

    // Take Picture in Android
    private void takePicture() {
        // Builds <external storage>/<Global.Folder_Name>/<current millis>.jpg, creating the folder
        // if needed, and asks the camera app to write there. The same file is kept in
        // cropped_file_temp and in outputFileUri; an exception before the launch is only printed,
        // and no camera opens.
        try {
            File mediaStorageDir = null;
            save_location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Global.Folder_Name;

            // A fresh name per shot, so earlier captures in the folder are not overwritten.
            TEMP_CROPPED_PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg";

            mediaStorageDir = new File(save_location);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            File photoFile = new File(save_location + "/" + TEMP_CROPPED_PHOTO_FILE_NAME);
            Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cropped_file_temp = photoFile;
            outputFileUri = Uri.fromFile(photoFile);
            photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(photoCaptureIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Open Gallery for image
    private void openGallery() {
        // ACTION_PICK limited to image MIME types; the chosen item comes back as a Uri in the
        // result data, which onActivityResult copies into a local file.
        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setType("image/*");
        startActivityForResult(gallery, REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any cancelled or failed result returns here, before super.onActivityResult, so a
        // dismissed camera, gallery or crop screen changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                // Rebuilt from outputFileUri because the activity may have been recreated while
                // the camera was open. In that case cropped_file_temp starts out null, while the
                // Uri comes back from the saved state.
                cropped_file_temp = new File(outputFileUri.getPath());
                try {
                    // If the camera wrote nothing, opening the file throws FileNotFoundException,
                    // a kind of IOException; it is only printed, and the crop still starts with
                    // the same path.
                    input = new FileInputStream(new File(outputFileUri.getPath()));
                    // Nothing reads the capture here; the crop screen opens it by its path.
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                buf = new BufferedInputStream(input);
                startCameraCropImage();
                break;

            case REQUEST_CODE_GALLERY:
                try {
                    // Points cropped_file_temp at the fixed croppedphoto.jpg before copying, so
                    // the crop screen works on a local copy in the app folder rather than on the
                    // picked Uri.
                    getBgFileTemp();

                    InputStream inputStream = getContentResolver()
                            .openInputStream(intent.getData());

                    FileOutputStream fileOutputStream = new FileOutputStream(cropped_file_temp);
                    // Errors during the copy are swallowed inside copyStream, so a partly written
                    // file still goes on to the crop screen. A failure while opening either stream
                    // skips the crop instead.
                    copyStream(inputStream, fileOutputStream);

                    fileOutputStream.close();
                    inputStream.close();

                    startBgCropImage();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            // Both crop codes deliver the cropped file's path in the image-path extra and end the
            // same way; a missing extra returns before super is called.
            case CROP_CAMERA_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        String path = intent.getStringExtra("image-path");
                        if (path == null) {
                            return;
                        }

                        Save_img_path(path);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case CROP_BG_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        String path = intent.getStringExtra("image-path");
                        if (path == null) {
                            return;
                        }

                        Save_img_path(path);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Unlike takePicture, this always uses the name croppedphoto.jpg, so each gallery pick
     * replaces the last copy. It also resets the static TEMP_CROPPED_PHOTO_FILE_NAME that
     * takePicture may have changed.
     */
    private void getBgFileTemp() {
        save_location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Global.Folder_Name;
        TEMP_CROPPED_PHOTO_FILE_NAME = "croppedphoto.jpg";

        File mediaStorageDir = new File(save_location);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        cropped_file_temp = new File(save_location, TEMP_CROPPED_PHOTO_FILE_NAME);
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. A 2500-byte image read in full
     * chunks gives 1024, 1024 and 452 bytes, each written with its exact count, so no stale buffer
     * bytes reach the file. Any exception ends the loop and is only printed; the caller closes
     * both streams.
     */
    private void copyStream(InputStream input, FileOutputStream output) {
        try {
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, byteRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the crop screen on cropped_file_temp with scaling on and a 3:5 ratio, 3 wide to 5
     * tall. Its only difference from startCameraCropImage is the request code, and both codes lead
     * to Save_img_path.
     */
    private void startBgCropImage() {

        Intent intent = new Intent(StartActivity.this, CropImage.class);
        intent.putExtra("image-path", cropped_file_temp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 5);

        startActivityForResult(intent, CROP_BG_IMAGE);
    }

    /**
     * Same extras as the gallery crop; CROP_CAMERA_IMAGE marks the result as coming from a camera
     * shot.
     */
    private void startCameraCropImage() {

        Intent intent = new Intent(StartActivity.this, CropImage.class);
        intent.putExtra("image-path", cropped_file_temp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 5);

        startActivityForResult(intent, CROP_CAMERA_IMAGE);
    }

    /**
     * Stores a finished crop. In the contact flow it adds a ContactData row from
     * Global.contact_name and Global.contact_no, opens SetImageActivity with CLEAR_TOP and
     * finishes this screen, leaving SERVICE_ONOFF as it was. Otherwise it saves the path as
     * VIDEO_PATH, sets SERVICE_ONOFF to true and copies the path to Global.video_path; this is how
     * a first-time pick switches the service on.
     */
    private void Save_img_path(String bgPath) {

        if (Global.openfromcontact) {
            db.addContact(new ContactData(Global.contact_name, Global.contact_no, bgPath));
            Intent intent = new Intent(getApplicationContext(), SetImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Log.e("Crop Image Path...", bgPath);

            editor = share.edit();
            editor.putString("VIDEO_PATH", bgPath);
            editor.putBoolean("SERVICE_ONOFF", true);
            editor.commit();

            Global.video_path = bgPath;
        }

        // Re-read from preferences, so the rows match the stored flag whichever branch ran.
        setting = share.getBoolean("SERVICE_ONOFF", false);
        if (setting) {
            rel_service_off.setVisibility(View.GONE);
            rel_service_on.setVisibility(View.VISIBLE);

            // The labels are shown and hidden together with their rows here, whereas onCreate and
            // ServiceOnOff change only the rows.
            lbl_service_off.setVisibility(View.GONE);
            lbl_service_on.setVisibility(View.VISIBLE);
        } else {
            rel_service_on.setVisibility(View.GONE);
            rel_service_off.setVisibility(View.VISIBLE);

            lbl_service_on.setVisibility(View.GONE);
            lbl_service_off.setVisibility(View.VISIBLE);
        }

        KingsClass.ShowSuccessToast(this, "Image set successfully!");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may return to a recreated screen, which then needs the capture's location.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // KingsHelper.is_ad_closed being true asks for a permission prompt on this resume. Every
        // listener in this screen clears it again, so a set flag leads to one prompt.
        // CheckPermission runs only on API 23 and later, where runtime permissions exist.
        if (KingsHelper.is_ad_closed) {
            Log.e("onResume:", "Ask for permissions!");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CheckPermission();
            }
        } else {
            Log.e("onResume:", "Don't ask for permissions!");
        }

        // Runs on every resume, so returning to the screen requests a new native ad, which
        // replaces the previous one in the frame.
        AdMobConsent();
    }

    /**
     * Chooses between loading an ad, running the consent flow and hiding the ad areas. For
     * example, with ads not removed, a connection, EEA_USER true and ADS_CONSENT_SET false, it
     * starts KingsClass.DoConsentProcess; the same user with consent set gets LoadUnifiedNativeAd.
     * Offline, or with REMOVE_ADS set, both ad_layout and static_layout are hidden and nothing is
     * requested.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (KingsClass.isOnline(StartActivity.this)) {

                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        LoadUnifiedNativeAd();
                    } else {
                        KingsClass.DoConsentProcess(StartActivity.this, home_activity);
                    }
                } else {
                    LoadUnifiedNativeAd();
                }
            } else {
                rel_native_ad = findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.GONE);

                rel_static_ads = findViewById(R.id.static_layout);
                rel_static_ads.setVisibility(View.GONE);
            }
        } else {
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);

            rel_static_ads = findViewById(R.id.static_layout);
            rel_static_ads.setVisibility(View.GONE);
        }
    }

    private void LoadUnifiedNativeAd() {
        // Create a new ad loader builder that takes the Context, your ad unit ID, and a
        // listener on UnifiedNativeAd.
        AdLoader.Builder builder = new AdLoader.Builder(this, KingsHelper.ad_mob_native_ad_id);

        // Set an UnifiedNativeAd.OnUnifiedNativeAdLoadedListener on the builder.
        // OnUnifiedNativeAdLoadedListener provides a callback that will return a UnifiedNativeAd.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Each loaded ad gets a freshly inflated view; removeAllViews before addView keeps
                // just this view in the frame.
                FrameLayout frame = findViewById(R.id.native_ad_layout);

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frame.removeAllViews();
                frame.addView(adView);
            }
        });

        // Video ads in this slot start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        // A failed load is only logged, so the frame keeps whatever it showed before, or stays
        // empty.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        // An npa extra of 1 is the AdMob way of asking for non-personalized ads; it is attached
        // only when SHOW_NON_PERSONALIZE_ADS is stored as true.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }

    /**
     * Fills the inflated view and registers each asset view with it, so the SDK can tie clicks and
     * impressions to them. The ad is also kept in unified_native_ad for later release, and the
     * MediaView takes the place of the plain image view, which is hidden.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        unified_native_ad = nativeAd;

        VideoController mVideoController = nativeAd.getVideoController();

        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // The casts further down assume the layout's view types: TextView for the headline, body,
        // price, store and advertiser, Button for the call to action, ImageView for the icon and
        // RatingBar for the stars; another type there throws ClassCastException.
        View ad_icon = adView.findViewById(R.id.ad_app_icon);
        View ad_header = adView.findViewById(R.id.ad_headline);
        View ad_body = adView.findViewById(R.id.ad_body);
        View ad_stars = adView.findViewById(R.id.ad_stars);
        View ad_price = adView.findViewById(R.id.ad_price);
        View ad_store = adView.findViewById(R.id.ad_store);
        View ad_advertiser = adView.findViewById(R.id.ad_advertiser);
        View ad_action = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(ad_icon);
        adView.setHeadlineView(ad_header);
        adView.setBodyView(ad_body);
        adView.setStarRatingView(ad_stars);
        adView.setPriceView(ad_price);
        adView.setStoreView(ad_store);
        adView.setAdvertiserView(ad_advertiser);
        adView.setCallToActionView(ad_action);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        adView.setMediaView(mediaView);
        mainImageView.setVisibility(View.GONE);

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) ad_header).setText(nativeAd.getHeadline());
        ((TextView) ad_body).setText(nativeAd.getBody());
        ((Button) ad_action).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so check
        // before trying to display them.
        if (nativeAd.getIcon() == null) {
            ad_icon.setVisibility(View.GONE);
        } else {
            ((ImageView) ad_icon).setImageDrawable(nativeAd.getIcon().getDrawable());
            ad_icon.setVisibility(View.VISIBLE);
        }

        // A missing price, store, rating or advertiser is hidden with INVISIBLE, which keeps its
        // space, while a missing icon uses GONE and gives its space up.
        if (nativeAd.getPrice() == null) {
            ad_price.setVisibility(View.INVISIBLE);
        } else {
            ad_price.setVisibility(View.VISIBLE);
            ((TextView) ad_price).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            ad_store.setVisibility(View.INVISIBLE);
        } else {
            ad_store.setVisibility(View.VISIBLE);
            ((TextView) ad_store).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            ad_stars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) ad_stars).setRating(nativeAd.getStarRating().floatValue());
            ad_stars.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            ad_advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) ad_advertiser).setText(nativeAd.getAdvertiser());
            ad_advertiser.setVisibility(View.VISIBLE);
        }

        // Applied last, these override the checks above: for every ad, body, stars and advertiser
        // end up visible, and store and price end up gone.
        ad_body.setVisibility(View.VISIBLE);
        ad_stars.setVisibility(View.VISIBLE);
        ad_advertiser.setVisibility(View.VISIBLE);
        ad_store.setVisibility(View.GONE);
        ad_price.setVisibility(View.GONE);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the ad kept by PopulateUnifiedNativeAdView, if one has loaded.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The same release runs on every pause; the following onResume then requests a new ad
        // through AdMobConsent.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit library's screen only when ads are on and the device is online,
        // passing the stored consent flags and the native ad unit id; removeAds is always false at
        // that call. Every other case uses KingsClass.ExitDialog.
        boolean removeAds = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!removeAds) {
            if (KingsClass.isOnline(StartActivity.this)) {

                boolean isEEA = FastSave.getInstance().getBoolean("EEA_USER", false);
                boolean isADSConsent = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                boolean isNonPersonalizeAds = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);

                MyExitView.OpenExitScreen(removeAds, isEEA, isADSConsent, isNonPersonalizeAds, KingsHelper.ad_mob_native_ad_id);

            } else {
                KingsClass.ExitDialog(StartActivity.this, home_activity);
            }
        } else {
            KingsClass.ExitDialog(StartActivity.this, home_activity);
        }
    }

    /**
     * Asks for a different set than the toggle rows: it adds ANSWER_PHONE_CALLS and
     * READ_PHONE_STATE and leaves out notification policy and overlay. Both outcomes only log and
     * clear is_ad_closed; a denial changes nothing on screen.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void CheckPermission() {
        TedPermission.with(this)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CONTACTS,
                        Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.e("Permission:", "Permission Granted!");
                        KingsHelper.is_ad_closed = false;
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        Log.e("Permission:", "Permission Denied!");
                        KingsHelper.is_ad_closed = false;
                    }
                })
                .check();
    }

    /**
     * Schedules a daily broadcast at 10:00 local time. If it is already past that, the first one
     * fires tomorrow; for example, at 11:30 the first run is the next day at 10:00.
     */
    public void MorningTask() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar updateTime = Calendar.getInstance();

        // after is strict, so at exactly 10:00:00.000 the first broadcast stays set for today.
        if (updateTime.after(calendar)) {
            // if passed current time, add one day
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(this, MorningReceiver.class);
        // setRepeating replaces an alarm whose PendingIntent matches, so each onCreate reschedules
        // this alarm rather than adding a second one. The evening alarm also uses request code
        // 10000 but targets another receiver class, so it is a separate PendingIntent.
        PendingIntent pi = PendingIntent.getBroadcast(this, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // RTC_WAKEUP wakes the device at the wall-clock time, and INTERVAL_DAY repeats every 24
        // hours; since API 19, repeating alarms like this may be delivered inexactly.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Same scheduling as MorningTask at 18:00: at 17:00 the first broadcast is today at 18:00, at
     * 19:00 it moves to tomorrow at 18:00, and it repeats daily after that.
     */
    public void EveningTask() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar updateTime = Calendar.getInstance();

        if (updateTime.after(calendar)) {
            // if passed current time, add one day
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(this, EveningReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 10000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }
}
