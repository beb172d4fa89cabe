/*
 * Loads contacts that have a phone number on a background task, one list row per number, and shows
 * them in a searchable list. Images arrive through onActivityResult. A gallery pick is copied into
 * a timestamped file under the app folder, while a camera capture comes from the adapter's output
 * Uri. Either image goes to the crop screen at a 3:5 aspect. The cropped path is stored as a
 * contact record in the database or as a preference, depending on Global.openfromcontact.
 * Interstitial ads sit between this screen and its exits, and is_simple_back decides whether a
 * closed or absent ad leads to finishing or to SetImageActivity.
 */
package com.king.photo.callerid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import image.rb.crop.CropImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class GetContactsActivity extends Activity {

    /**
     * Static handle to the latest instance, set in onCreate and passed to the consent process.
     */
    public static Activity get_contacts_activity;
    /**
     * True means leaving is a plain back that finishes; SaveImagePath sets it false so a closed or
     * absent ad opens SetImageActivity instead.
     */
    boolean is_simple_back = true;
    String title = "";
    ListView lstContacts;
    /**
     * Built with this activity as its context when the field is initialized, before onCreate runs.
     */
    DatabaseHandler db = new DatabaseHandler(this);
    /**
     * Filled on the background thread by ReadContacts with one entry per phone number, so a
     * contact with two numbers gives two rows.
     */
    ArrayList<ContactDetail> arraylist = new ArrayList<ContactDetail>();
    ContactsAdapter listadapter;
    AdView ad_mob_banner_view;
    AdRequest banner_adRequest, interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;
    RelativeLayout rel_ad_layout;
    EditText inputSearch;
    ProgressBar progressBar1;
    ContactData contact;
    /**
     * Taken from the launching intent's "cid" extra; it is static, so each onCreate overwrites the
     * value for every instance.
     */
    static String cid;
    SharedPreferences.Editor editor;
    SharedPreferences share;

    /**
     * Request codes for onActivityResult: gallery and camera come back as 1 and 2, and the crop
     * screen as 4 and 5, so they must stay distinct for the switch to route each result.
     */
    public final static int REQUEST_CODE_GALLERY = 0x1;
    public final static int REQUEST_CODE_TAKE_PICTURE = 0x2;
    /**
     * Replaced by getBgFileTemp with the current time in milliseconds plus ".jpg".
     */
    public static String TEMP_CROPPED_PHOTO_FILE_NAME = "croppedphoto.jpg";
    private static final int CROP_BG_IMAGE = 5;
    private static final int CROP_CAMERA_IMAGE = 4;
    Uri outputFileUri;
    BufferedInputStream buf;
    String save_location;
    /**
     * The file handed to the crop screen: the gallery copy or the camera capture.
     */
    private File cropped_file_temp;
    InputStream input = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getcontact);

        // A list recreated while the camera was open gets the capture's location back.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        // SaveImagePath writes the VIDEO_PATH key into these default preferences.
        share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        get_contacts_activity = this;
        contact = new ContactData();

        cid = getIntent().getStringExtra("cid");
        progressBar1 = findViewById(R.id.progressBar1);
        // onPostExecute builds the adapter once loading ends, so the list stays empty until then.
        new GetContactDetail().execute();

        inputSearch = findViewById(R.id.search);
        // Stays disabled until onPostExecute builds listadapter, since typing before then would
        // call filter on a null adapter. Its text is not restored on recreation, for the same
        // reason.
        inputSearch.setEnabled(false);
        inputSearch.setSaveEnabled(false);

        inputSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // get the text in the EditText
                String text = inputSearch.getText().toString().toLowerCase(Locale.getDefault());
                // Each keystroke filters again with the whole lower-cased text, not just the
                // change.
                listadapter.filter(text);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }

        });

        lstContacts = findViewById(R.id.lst_contacts);

        // Row clicks do nothing here.
        lstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1,int position, long arg3)
            {
            }
        });
    }

    /**
     * Queries all contacts sorted by display name, ascending. For each contact whose
     * HAS_PHONE_NUMBER is above zero, it runs a second query on the phone table by CONTACT_ID and
     * adds one ContactDetail per number. Called from doInBackground, so any exception is caught
     * and logged there, leaving arraylist with the rows added up to that point.
     */
    public void ReadContacts()
    {
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,null, null, null,ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        if(cur.getCount() > 0){
            while(cur.moveToNext()){
                String contact_id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String contact_name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // The photo id is read and discarded.
                cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                // HAS_PHONE_NUMBER comes back as text and is parsed, so a contact with "0" is
                // skipped without a phone query.
                if(Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0){
                    System.out.println("name : " + contact_name + ", ID : " + contact_id);
                    // get the phone number
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
                                                    " = ?",new String[]{contact_id},null);

                    // contact_id is bound to the "?" placeholder, giving one phone query per
                    // listed contact.
                    while (pCur.moveToNext()) {

                        String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        System.out.println("phone" + phone);
                        arraylist.add(new ContactDetail(contact_id, contact_name, phone));
                    }
                    // Closed inside the contact loop, so each per-contact cursor is released
                    // before the next one opens.
                    pCur.close();
                }
            }
        }
        cur.close();
    }

    /**
     * onPreExecute shows the progress bar on the UI thread, doInBackground fills arraylist off it,
     * and onPostExecute hides the bar, enables search and binds the list.
     */
    class GetContactDetail extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressBar1.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... param0)
        {
            try
            {
                ReadContacts();
            }
            catch (Exception e)
            {
                Log.e("Error: ", e.toString());
            }
            // The result is not used by onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            progressBar1.setVisibility(View.GONE);
            inputSearch.setEnabled(true);
            listadapter = new ContactsAdapter(GetContactsActivity.this,arraylist);
            lstContacts.setAdapter(listadapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent imageReturnedIntent)
    {
        // Canceled results, including a canceled crop, are dropped here, so the RESULT_OK checks
        // inside the crop cases always hold.
        if (resultCode != RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            // The picked content is copied into a real file because the crop screen is given a
            // file path, not a content Uri.
            case REQUEST_CODE_GALLERY:
                try {
                    getBgFileTemp();

                    InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(cropped_file_temp);
                    // copyStream prints its own errors instead of throwing, so both streams are
                    // still closed.
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    // Cropping starts only after both streams are closed, so the file is fully
                    // written.
                    startBgCropImage();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            case REQUEST_CODE_TAKE_PICTURE:
                // The adapter started the camera, so the capture file is the adapter's, unless
                // the list was recreated since and its new adapter has none.
                if (listadapter != null && listadapter.outputFileUri != null) {
                    outputFileUri = listadapter.outputFileUri;
                }
                // The capture file itself becomes the crop input; nothing is copied.
                cropped_file_temp = new File(outputFileUri.getPath());
                try {
                    input = new FileInputStream(new File(outputFileUri.getPath()));
                    // Nothing reads the capture here; the crop screen opens it by its path.
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                buf = new BufferedInputStream(input);

                startCameraCropImage();

                break;
            // Both crop results read the "image-path" extra; a missing path returns early and
            // skips super.onActivityResult.
            case CROP_CAMERA_IMAGE:
                if (resultCode == RESULT_OK) {

                    try {
                        String path = imageReturnedIntent.getStringExtra("image-path");
                        if (path == null) {
                            return;
                        }
                        SaveImagePath(path);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            // Same handling as the camera crop; both results end in SaveImagePath.
            case CROP_BG_IMAGE:
                if (resultCode == RESULT_OK) {

                    try {
                        String path = imageReturnedIntent.getStringExtra("image-path");
                        if (path == null) {
                            return;
                        }
                        SaveImagePath(path);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    /**
     * Builds the folder path from external storage and Global.Folder_Name and names the file with
     * the current millis. It deletes any file already at that name and creates the folder if
     * absent. With "PhotoCallerID", the result is <external storage>/PhotoCallerID/<millis>.jpg,
     * kept in cropped_file_temp.
     */
    private void getBgFileTemp() {
        save_location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Global.Folder_Name;
        TEMP_CROPPED_PHOTO_FILE_NAME = System.currentTimeMillis() + ".jpg"; // creating name for file on SD card

        File mFileTemp = new File(save_location + "/" + TEMP_CROPPED_PHOTO_FILE_NAME);
        if (mFileTemp.exists()) {
            mFileTemp.delete();
        }
        File folder = new File(save_location);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        cropped_file_temp = new File(save_location, TEMP_CROPPED_PHOTO_FILE_NAME);
    }


    /**
     * Copies in 1024-byte chunks until read returns -1, writing only bytesRead bytes each time; a
     * 2500-byte image goes as 1024, 1024 and 452. Errors are printed, not rethrown, and the
     * streams are left open for the caller.
     */
    private void copyStream(InputStream input, FileOutputStream output) {
        try {
            byte[] buffer = new byte[1024];    // Adjust if you want
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks CropImage to scale and crop the file at a 3:5 aspect, and returns under CROP_BG_IMAGE.
     */
    private void startBgCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", cropped_file_temp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 5);

        startActivityForResult(intent, CROP_BG_IMAGE);
    }

    /**
     * Same request as startBgCropImage except that it returns under CROP_CAMERA_IMAGE.
     */
    private void startCameraCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", cropped_file_temp.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 5);

        startActivityForResult(intent, CROP_CAMERA_IMAGE);
    }

    /**
     * When the screen was opened from a contact, the image is stored as a database record with the
     * name and number held in Global, and the screen then moves on to SetImageActivity, through an
     * interstitial unless ads are removed. Otherwise the path is only saved under VIDEO_PATH, and
     * the screen stays open.
     */
    private void SaveImagePath(String path) {
        if(Global.openfromcontact) {
            db.addContact(new ContactData(Global.contact_name,Global.contact_no,path));
            KingsClass.ShowSuccessToast(this, "Image set successfully!");

            // Set before the ad is shown, so the close handler opens SetImageActivity rather than
            // finishing.
            is_simple_back = false;
            //Show Interstitial Ad
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowInterstitialAd();
            } else {
                SetImageScreen();
            }
        }else {
            editor = share.edit();
            editor.putString("VIDEO_PATH", path);
            // commit writes synchronously, so the path is stored before this method returns.
            editor.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may return to a recreated list, whose new adapter knows no capture file.
        outState.putParcelable("outputFileUri", listadapter != null && listadapter.outputFileUri != null
                ? listadapter.outputFileUri : outputFileUri);
    }

    /**
     * Runs on every resume, so ads and their requests are built again each time the screen
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //For Google AdMob
        AdMobConsent();
    }

    /**
     * Hides the ad layout when ads are removed or the device is offline. For an EEA user with no
     * consent recorded, it starts the consent process instead of loading. In every other case it
     * loads the ads.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (KingsClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        LoadAd();
                    } else {
                        KingsClass.DoConsentProcess(this, get_contacts_activity);
                    }
                } else {
                    LoadAd();
                }
            } else {
                rel_ad_layout = findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        } else {
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }
    }

    /**
     * With SHOW_NON_PERSONALIZE_ADS set, both requests carry the AdMob adapter extra "npa" = "1",
     * which asks for non-personalized ads; otherwise plain requests are built. Exceptions are
     * printed so a failed load does not stop the screen.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            //Load Banner Ads
            ad_mob_banner_view = findViewById(R.id.banner_ad);
            ad_mob_banner_view.loadAd(banner_adRequest);

            //Load Interstitial Ad
            ad_mob_interstitial = new InterstitialAd(this);
            ad_mob_interstitial.setAdUnitId(KingsHelper.ad_mob_interstitial_id);
            ad_mob_interstitial.loadAd(interstitial_adRequest);
            // The listener is attached after loadAd; only onAdClosed acts, routing by
            // is_simple_back.
            ad_mob_interstitial.setAdListener(new AdListener() {
                public void onAdFailedToLoad(int errorcode) {
                }

                public void onAdLoaded() {
                }

                public void onAdClosed() {
                    super.onAdClosed();
                    if (is_simple_back) {
                        BackScreen();
                    } else {
                        SetImageScreen();
                    }
                }

                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Marks this as a plain back, so a closed ad leads to BackScreen, which finishes.
        is_simple_back = true;

        //Show Interstitial Ad
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Shows the interstitial only when one is loaded. If it is null or still loading, it routes at
     * once by is_simple_back, so the user is never left waiting on an ad.
     */
    private void ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial.isLoaded()) {
                ad_mob_interstitial.show();
            } else if (is_simple_back) {
                BackScreen();
            } else {
                SetImageScreen();
            }
        } else if (is_simple_back) {
            BackScreen();
        } else {
            SetImageScreen();
        }
    }

    private void BackScreen() {
        finish();
    }

    /**
     * CLEAR_TOP removes activities above an existing SetImageActivity in the task; this screen
     * then finishes.
     */
    private void SetImageScreen() {
        Intent select = new Intent(getApplicationContext(), SetImageActivity.class);
        select.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(select);
        finish();
    }
}
