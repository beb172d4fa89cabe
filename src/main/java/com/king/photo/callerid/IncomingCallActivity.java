/*
 * Shows a full-screen incoming-call screen for the number passed in the launching intent. The
 * screen has themed answer and reject buttons, a stored background image, the matching contact
 * name and a banner ad. onCreate registers a call-state listener, disables the keyguard and starts
 * a 100 ms repeating handler task, and onDestroy undoes all three. Answering picks a method by
 * platform level: TelecomManager on API 26+, a media-button event sent to the telecom media
 * session on API 22–25, and a shell key event or broadcast below that. Rejecting uses
 * TelecomManager on API 28+ and the hidden ITelephony interface otherwise. The listener closes the
 * screen once the call goes idle or off-hook.
 */
package com.king.photo.callerid;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * Also implements Animation.AnimationListener, but all three callbacks below are empty.
 */
public class IncomingCallActivity extends Activity implements Animation.AnimationListener
{
    /**
     * Incoming number from the "incoming_number" extra. It is shown and saved unchanged, and only
     * later stripped of a leading 0 and +91 for the local photo lookup.
     */
    public static String number;
    static Boolean isActivityOpened = false;
    PhoneCallListener phoneCallListener;
    static String Numberr;
    ImageView btnAccept;
    ImageView btnReject;
    public static TextView text;
    TextView name1;
    static String contactID;
    static String contactName;
    ImageView Image_Photo;
    public static Activity incoming_activity;
    static Animation push_animation;
    PackageManager pm;
    static TelephonyManager localTelephonyManager;
    SharedPreferences.Editor editor;
    ContextWrapper context;
    String path;
    SharedPreferences share;
    int themeno;


    KeyguardManager.KeyguardLock mLock;

    /**
     * Runs sendUpdatesToUI on the main thread; onDestroy removes the callback so the 100 ms loop
     * stops with the activity.
     */
    private Handler handlernew = new Handler();
    double getSound = 7;

    RelativeLayout rel_ad_layout;
    AdView ad_mob_banner_view;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_incoming_call);
            incoming_activity = this;
            push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);

            //Get incoming phone number
            number = getIntent().getStringExtra("incoming_number");

            // Registered before the buttons are found further down, so its ringing branch can run
            // while btnAccept and btnReject are still null; that branch swallows the exception.
            phoneCallListener = new PhoneCallListener();

            incoming_activity = this;

            localTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Registering for LISTEN_CALL_STATE is what lets PhoneCallListener close this screen
            // when the call is answered elsewhere or ends; onDestroy unregisters with LISTEN_NONE.
            localTelephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
            KeyguardManager mKeyGuardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            mLock = mKeyGuardManager.newKeyguardLock("MyKeyguardLock");
            // Disables the keyguard so the call screen can be used without unlocking, until
            // onDestroy re-enables it.
            mLock.disableKeyguard();

            // Default shared preferences supply VIDEO_PATH, the image drawn behind the call UI,
            // and THEME_NO, the button style, which defaults to 1.
            share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            path = share.getString("VIDEO_PATH", "");
            themeno = share.getInt("THEME_NO", 1);

            //start logic with handler
            handlernew.removeCallbacks(sendUpdatesToUI);
            // Removing first guarantees at most one pending post of sendUpdatesToUI, even if
            // onCreate runs again on the same handler.
            handlernew.postDelayed(sendUpdatesToUI, 100);

            final boolean finish = getIntent().getBooleanExtra("EXIT", false);
            // finish() does not return, so the remaining setup below still runs and the activity
            // closes only after onCreate completes.
            if(finish) {
                finish();
            }

            isActivityOpened = true;

            Numberr = this.getIntent().getExtras().getString("number");
           pm = this.getPackageManager();
            Image_Photo = findViewById(R.id.Image_Photo);
            // Only a file that exists is decoded. Otherwise the layout's own image stays until a
            // contact-specific photo replaces it further down.
            File f = new File(path);
            if (f.exists()) {
                Image_Photo.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
            }

            // commit() writes synchronously, so CON_NUMBER holds the unstripped number before this
            // method continues.
            editor = share.edit();
            editor.putString("CON_NUMBER", number);
            editor.commit();

            text = findViewById(R.id.phon_num);
            // String concatenation turns a missing extra into the text "null" instead of throwing.
            text.setText(""+number);

            name1 = findViewById(R.id.cont_name);

            /*close this screen shortly when started with a "number" extra*/
            if(getIntent().hasExtra("number")){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IncomingCallActivity.this.finish();
                    }
                }, 10);
            }

            btnAccept = findViewById(R.id.answer);
            buttonEffect(btnAccept);

            btnReject = findViewById(R.id.reject);
            buttonEffect(btnReject);

            // Themes 0 and 1 share the same drawables; any value outside 0–5 leaves the layout's
            // default button backgrounds.
            if(themeno == 0){
                btnAccept.setBackgroundResource(R.drawable.green1);
                btnReject.setBackgroundResource(R.drawable.red1);
            }

            if(themeno == 1){
                btnAccept.setBackgroundResource(R.drawable.green1);
                btnReject.setBackgroundResource(R.drawable.red1);
            }
            if(themeno == 2){
                btnAccept.setBackgroundResource(R.drawable.green2);
                btnReject.setBackgroundResource(R.drawable.red2);
            }
            if(themeno == 3){
                btnAccept.setBackgroundResource(R.drawable.green3);
                btnReject.setBackgroundResource(R.drawable.red3);
            }
            if(themeno == 4){
                btnAccept.setBackgroundResource(R.drawable.green4);
                btnReject.setBackgroundResource(R.drawable.red4);
            }
            if(themeno == 5){
                btnAccept.setBackgroundResource(R.drawable.green5);
                btnReject.setBackgroundResource(R.drawable.red5);
            }

            btnAccept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // This handler is replaced with a plain ReceiveCall one once PhoneCallListener
                    // sees a ringing state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    {


                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            // Dexter asks for ANSWER_PHONE_CALLS at runtime. The result report is
                            // ignored, and the permission is checked again directly below.
                            Dexter.withActivity(IncomingCallActivity.this)
                                    .withPermissions(
                                            Manifest.permission.ANSWER_PHONE_CALLS)
                                    .withListener(new MultiplePermissionsListener() {
                                        @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                                            TelecomManager telecomManager=(TelecomManager)
                                                    getSystemService(TELECOM_SERVICE);

                                            if (telecomManager == null) {
                                                throw new NullPointerException("tm == null");
                                            }

                                            // If the user denied the permission, the tap silently
                                            // does nothing and the call keeps ringing.
                                            if (ActivityCompat.checkSelfPermission(IncomingCallActivity.this, Manifest.permission.ANSWER_PHONE_CALLS)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                return;
                                            }
                                            telecomManager.acceptRingingCall();
                                        }
                                        @Override
                                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                                       PermissionToken token)
                                        {
                                            token.continuePermissionRequest();
                                        }
                                    })
                                    .check();
                        }
                        else
                        {
                        try
                        {
                            MediaSessionManager mediaSessionManager = (MediaSessionManager)getApplicationContext()
                                    .getSystemService(MEDIA_SESSION_SERVICE);
                            // getActiveSessions needs notification-listener access for
                            // MyNotificationService. Without it a SecurityException is thrown and
                            // caught below, and the call is not answered.
                            Iterator sessions = mediaSessionManager.
                                    getActiveSessions(new ComponentName(getApplicationContext(),
                                            MyNotificationService.class)).iterator();

                            while (sessions.hasNext())
                            {
                                MediaController mediaController = (MediaController)sessions.next();
                                // Only the telecom server's session receives the headset-hook
                                // release, which answers the ringing call; other media sessions
                                // are skipped.
                                if ("com.android.server.telecom".equals(mediaController.getPackageName()))
                                {
                                    mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                    break;
                                }
                            }
                        } catch (SecurityException securityException)
                        {
                            securityException.printStackTrace();
                        }
                        }
                    }
                    else
                    {
                        try
                        {
                            // Sleeps 300 ms on the UI thread before answering, blocking input for
                            // that time.
                            Thread.sleep(300L);
                        }
                        catch (InterruptedException e1)
                        {
                            e1.printStackTrace();
                        }
                        ReceiveCall();
                    }
                }
            });

            btnReject.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    RejectCall();
                }
            });

            // Runs before the number is stripped below, so the contacts lookup sees the number as
            // received.
            getContactDetails(number);

            /*strip leading 0 and country code*/
            if(number!=null)
            {
                // The order matters: "09876543210" becomes "9876543210", and "+919876543210"
                // becomes "9876543210"; a number beginning "0+91" loses both prefixes.
                if(number.startsWith("0"))
                {
                    number = number.substring(1);
                }
                if(number.startsWith("+91"))
                {
                    number = number.substring(3);
                }
                // A contact's own photo replaces the general one
                ContactData contact_data = new DatabaseHandler(this).getContact(number);
                if (contact_data != null) {
                    Image_Photo.setImageBitmap(BitmapFactory.decodeFile(contact_data.getVideoPath()));
                }
            }
        } catch (Exception e) {
            // Any exception anywhere in setup ends up here and is only logged, so every step after
            // the failing one is skipped.
            Log.d("Exception",e.toString());
            e.printStackTrace();
        }
    }


    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 100 ms until onDestroy removes it; the headset event
            // and finish happen only once getSound exceeds 7.
            handlernew.postDelayed(this, 100);
            if(getSound > 7){
                Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                buttonUp.putExtra(Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
                finish();
            }
        }
    };

    /**
     * Looks up the string currently shown in the phon_num view, which onCreate set from number
     * just before calling, rather than the phno argument. With several matches, the first row in
     * localized name order is used.
     */
    private void getContactDetails(String phno){
        Cursor cur = getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(text.getText().toString())),
                new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },
                null,
                null,
                ContactsContract.PhoneLookup.DISPLAY_NAME+" COLLATE LOCALIZED ASC");
        if (cur != null) {
            if (cur.moveToFirst()) // use the first matching record
            {
                contactName = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactID = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                name1.setText(contactName);


                // CON_NAME is written only when a contact matched. A previously stored name stays
                // in preferences for unknown callers.
                editor = share.edit();
                editor.putString("CON_NAME", contactName);
                editor.commit();
            } else {
                contactName = "theme_1_bg Caller";
            }
            // The cursor is closed on both the match and no-match paths; a null cursor leaves name
            // and ID unchanged.
            cur.close();

        }

    }

    /**
     * Used below API 22 and by the accept handler PhoneCallListener installs. It runs on a new
     * thread because exec and the broadcasts must not block the UI.
     */
    private void ReceiveCall() {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        String keyCode = Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
                        String command = "input keyevent " + keyCode;
                        // Simulates a headset-hook key press through the shell input command. On
                        // success the screen stays open until PhoneCallListener sees the call go
                        // off-hook.
                        Runtime.getRuntime().exec(command);
                    }
                    catch (IOException e)
                    {
                        // Fallback used only when exec throws IOException: a down then up
                        // media-button broadcast, limited to receivers holding CALL_PRIVILEGED,
                        // followed by finish().
                        Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                                Intent.EXTRA_KEY_EVENT,
                                new KeyEvent(KeyEvent.ACTION_DOWN,
                                        KeyEvent.KEYCODE_HEADSETHOOK));
                        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                                Intent.EXTRA_KEY_EVENT,
                                new KeyEvent(KeyEvent.ACTION_UP,
                                        KeyEvent.KEYCODE_HEADSETHOOK));
                        getApplicationContext().sendOrderedBroadcast(buttonDown,
                                "android.permission.CALL_PRIVILEGED");
                        getApplicationContext().sendOrderedBroadcast(buttonUp,
                                "android.permission.CALL_PRIVILEGED");
                        finish();
                    }
                }
            }
            ).start();
    }

    /**
     * Every path, whether successful or throwing, ends in finish(), so a reject tap always closes
     * the screen even if the call could not be ended.
     */
    private void RejectCall() {


        TelephonyManager tm = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            // From API 28 TelecomManager ends the call; newer platforms' ITelephony has no endCall.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
                finish();
                return;
            }
            // Below API 28 the hidden getITelephony method is reached by reflection. A missing
            // method or a refused endCall throws and is caught below.
            Method m = tm.getClass().getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephony = (ITelephony) m.invoke(tm);
            telephony.endCall();
            finish();


        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Static so it can be attached to any view. The touch listener only tints and never consumes
     * events, so click listeners still fire.
     */
    public static void buttonEffect(View button){
        button.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Overlays black at alpha 0x4D (77/255, about 30%) on the background while
                        // the finger is down; ACTION_UP removes it.
                        v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                // Returning false passes the event on, so the view's OnClickListener still
                // receives the tap.
                return false;
            }
        });
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Inner class so it can call finish(), RejectCall() and ReceiveCall() on the enclosing
     * activity.
     */
    private class PhoneCallListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            switch (state)
            {
                // IDLE means the call ended or was missed and OFFHOOK means it was answered;
                // either way the ringing screen has no further use.
                case TelephonyManager.CALL_STATE_IDLE:
                    finish();
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    break;
            }

            // On each ringing report both handlers are reset, and the accept button now always
            // calls ReceiveCall directly instead of the version-dependent path set in onCreate.
            if(TelephonyManager.CALL_STATE_RINGING == state)
            {
                try{
                    btnReject.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RejectCall();
                        }
                    });

                    btnAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReceiveCall();
                        }
                    });
                } catch (Exception e){}
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must unregister, or the listener would keep calling finish() on this destroyed activity
        // for later calls.
        localTelephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        handlernew.removeCallbacks(sendUpdatesToUI);
        // Restores the lock screen that onCreate disabled through the same KeyguardLock instance.
        mLock.reenableKeyguard();
    }


    /**
     * The ad decision runs on every resume, not just once. Any exception from it is discarded so
     * resuming continues.
     */
    public void onResume(){
        try {
            super.onResume();
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * The ad area is hidden when REMOVE_ADS is set or the device is offline. Non-EEA users and EEA
     * users whose consent is already set get an ad. EEA users without stored consent go through
     * KingsClass.DoConsentProcess instead.
     */
    private void AdMobConsent(){
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){
            if (KingsClass.isOnline(this)){
                if(FastSave.getInstance().getBoolean("EEA_USER",false)){
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)){
                        LoadAd();
                    } else {
                        KingsClass.DoConsentProcess(this,incoming_activity);
                    }
                } else { LoadAd(); }
            } else {
                rel_ad_layout = findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        } else {
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }
    }

    private void LoadAd(){
        try {
            Bundle extras = new Bundle();
            // "npa" = "1" in the AdMob network extras asks for non-personalized ads. The bundle is
            // attached only when SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }
            // Load failures, including a missing banner view, are caught and only printed, leaving
            // the screen without an ad.
            ad_mob_banner_view = findViewById(R.id.banner_ad);
            ad_mob_banner_view.loadAd(banner_adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
