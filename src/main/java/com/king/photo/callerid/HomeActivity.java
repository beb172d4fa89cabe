/*
 * Runs the home screen, whose two entries open SetImageActivity and ThemeSelectionActivity, and
 * places AdMob interstitial and native ads unless the stored REMOVE_ADS flag is set. Each resume
 * runs the consent check. When the device is online and the user is either not flagged as EEA or
 * has stored consent, the check requests one interstitial and one native ad. A tap or the back key
 * records its target in action_name and then shows a loaded interstitial or moves on at once.
 * NextScreen reads action_name, so the same dispatch runs from the tap and from the ad's close
 * callback. The native ad is kept in a field so it can be destroyed on pause or destroy.
 */
package com.king.photo.callerid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class HomeActivity extends Activity {
    RelativeLayout rel_set_photo,rel_set_theme;
    boolean setting; String path;
    SharedPreferences share;
    /**
     * Last native ad passed to PopulateUnifiedNativeAdView, kept so onPause and onDestroy can call
     * destroy on it.
     */
    UnifiedNativeAd unified_native_ad;
    Typeface font_type;
    TextView lbl_set_photo,lbl_set_theme;
    /**
     * Static reference to the most recently created instance, passed to
     * KingsClass.DoConsentProcess as its second argument.
     */
    public static Activity home_activity;
    RelativeLayout rel_native_ad;
    AdRequest native_ad_request;
    AdRequest interstitial_adRequest;
    /**
     * Current interstitial; it is null until LoadAd first runs and is replaced by a new instance
     * on every LoadAd call.
     */
    InterstitialAd ad_mob_interstitial;
    /**
     * Target of the pending navigation, one of BACK, SET_PHOTO or SET_THEME. It starts as BACK and
     * must be set before ShowInterstitialAd runs, because NextScreen reads it either at once or
     * when the ad closes.
     */
    String action_name="back";
    String BACK="back",SET_PHOTO="set_photo",SET_THEME="set_theme";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // An empty builder gives a policy with no VM checks enabled, and installing it replaces
        // any VM policy set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        //Get device dimension
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width and height in pixels go into the private "dim" preferences; commit writes
        // them synchronously before the layout is set.
        SharedPreferences dim = getSharedPreferences("dim", MODE_PRIVATE);
        SharedPreferences.Editor editor = dim.edit();
        editor.putInt("width", dm.widthPixels);
        editor.putInt("height", dm.heightPixels);
        editor.commit();

        // Read from the default preferences, falling back to false and an empty string when the
        // keys are absent.
        setting=share.getBoolean("SERVICE_ONOFF",false);
        path=share.getString("VIDEO_PATH","");

        setContentView(R.layout.activity_home);
        home_activity=this;

        //Font Type
        font_type= Typeface.createFromAsset(getAssets(), KingsHelper.roboto_font_path);

        //Share
        share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Relative Layout Initialize
        rel_set_photo=findViewById(R.id.rel_set_photo);
        rel_set_theme=findViewById(R.id.rel_set_theme);

        //Label Initialize
        lbl_set_photo=findViewById(R.id.lbl_set_photo);
        lbl_set_theme=findViewById(R.id.lbl_set_theme);

        //Set Font for Label
        lbl_set_photo.setTypeface(font_type);
        lbl_set_theme.setTypeface(font_type);



        //When user click on Set Photo
        rel_set_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name=SET_PHOTO;

                // With ads enabled, a loaded interstitial is shown and the photo screen opens when
                // it closes; if none is loaded, the screen opens at once. LoadAd then builds a
                // fresh interstitial for the next tap. The ad already shown keeps its own
                // listener, so its close still triggers NextScreen.
                if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false))
                {
                    ShowInterstitialAd();
                    LoadAd();
                }
                else
                {
                    SetImageScreen();
                }
            }
        });

        //When user click on Set Theme
        rel_set_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name=SET_THEME;

                // Same flow as the photo entry, but SET_THEME makes NextScreen open the theme
                // screen.
                if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false))
                {
                    ShowInterstitialAd();
                    LoadAd();
                }
                else
                {
                    SetThemeScreen();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so ads are requested again each time the activity returns to the
        // foreground.
        AdMobConsent();
    }

    /**
     * Hides the native ad container when REMOVE_ADS is set or there is no connection. An EEA user
     * without stored consent goes to the consent process instead of loading ads; otherwise both ad
     * types are requested. All flags are read through FastSave with false as the default, so
     * absent keys mean ads are shown and the user is treated as non-EEA.
     */
    private void AdMobConsent() {
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
            //Check whether internet available or not
            if(KingsClass.isOnline(HomeActivity.this)) {
                    //Check user came from EEA area or not
                    if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                        //Check Choose an Ads Consent set or not
                        if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                            LoadAd();
                            LoadUnifiedNativeAd();
                        } else {
                            KingsClass.DoConsentProcess(HomeActivity.this, home_activity);
                        }
                    } else {
                        LoadAd();
                        LoadUnifiedNativeAd();
                    }
            } else {
                rel_native_ad = findViewById(R.id.ad_layout);
                rel_native_ad.setVisibility(View.GONE);
            }
        } else {
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);
        }
    }

    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(HomeActivity.this, KingsHelper.ad_mob_native_ad_id);
        // The load callback inflates native_ad_unified with a null parent, fills it, and clears
        // the frame before adding it, so repeated resumes replace the shown ad instead of stacking
        // views.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                //Find Frame Layout
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);

                //Inflate Ad View
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);

                //Populate Unified Native Ad View
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);

                //Remove all previous view
                frameLayout.removeAllViews();

                //Add new Native Ad View
                frameLayout.addView(adView);
            }
        });

        //Video Options
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();

        //Build Native Ad Options
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        // Video in native ads starts with sound on, since setStartMuted is false.
        builder.withNativeAdOptions(adOptions);

        //Call Ad Loader Listener
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only logged, and the container keeps whatever it showed before.
                Log.e("Unified Native:","Failed to load native ad!");
            }
        }).build();

        // The "npa" extra set to "1" asks AdMob for non-personalized ads. It is attached only when
        // SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain request is sent.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
            //Native ad request
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            //Native ad request
            native_ad_request = new AdRequest.Builder().build();
        }

        //Load ad
        adLoader.loadAd(native_ad_request);
    }

    /**
     * Binds each asset of the loaded ad to its view, then registers the ad with the view. The
     * layout must supply TextViews for headline, body, price, store and advertiser, a Button for
     * the call to action, an ImageView for the icon and a RatingBar for stars, or the casts below
     * fail.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Stored so onPause and onDestroy can release it.
        unified_native_ad=nativeAd;
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        //Find Native Ad View
        View ad_icon=adView.findViewById(R.id.ad_app_icon);
        View ad_head_line=adView.findViewById(R.id.ad_headline);
        View ad_body=adView.findViewById(R.id.ad_body);
        View ad_star=adView.findViewById(R.id.ad_stars);
        View ad_price=adView.findViewById(R.id.ad_price);
        View ad_store=adView.findViewById(R.id.ad_store);
        View ad_advertiser=adView.findViewById(R.id.ad_advertiser);
        View ad_call_to_action=adView.findViewById(R.id.ad_call_to_action);

        //Set Ad Component to Ad View
        adView.setIconView(ad_icon);
        adView.setHeadlineView(ad_head_line);
        adView.setBodyView(ad_body);
        adView.setStarRatingView(ad_star);
        adView.setPriceView(ad_price);
        adView.setStoreView(ad_store);
        adView.setAdvertiserView(ad_advertiser);
        adView.setCallToActionView(ad_call_to_action);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        // Media content is shown through the MediaView, so the separate main image view is hidden.
        mainImageView.setVisibility(View.GONE);

        //Set headline
        TextView headlineView=(TextView)ad_head_line;
        headlineView.setText(nativeAd.getHeadline());

        //Set body
        TextView bodyView=(TextView)ad_body;
        bodyView.setText(nativeAd.getBody());

        //Set call to action
        Button action_button = (Button) ad_call_to_action;
        action_button.setText(nativeAd.getCallToAction());

        //Check whether icon is available or not
        if(nativeAd.getIcon()==null) {
            // A null icon hides the icon view and frees its space; otherwise the icon drawable is
            // set and shown.
            ad_icon.setVisibility(View.GONE);
        } else {
            ((ImageView)ad_icon).setImageDrawable(nativeAd.getIcon().getDrawable());
            ad_icon.setVisibility(View.VISIBLE);
        }

        //Check whether price is available or not
        if(nativeAd.getPrice()==null) {
            // A missing optional asset makes its view INVISIBLE so it still takes space; several
            // of these choices are overridden further down.
            ad_price.setVisibility(View.INVISIBLE);
        } else {
            ad_price.setVisibility(View.VISIBLE);
            ((TextView)ad_price).setText(nativeAd.getPrice());
        }

        //Check whether store is available or not
        if(nativeAd.getStore() == null) {
            ad_store.setVisibility(View.INVISIBLE);
        } else {
            ad_store.setVisibility(View.VISIBLE);
            ((TextView)ad_store).setText(nativeAd.getStore());
        }

        //Check whether ad star is available or not
        if(nativeAd.getStarRating() == null) {
            ad_star.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar)ad_star).setRating(nativeAd.getStarRating().floatValue());
            ad_star.setVisibility(View.VISIBLE);
        }

        //Check whether advertiser is available or not
        if(nativeAd.getAdvertiser()==null) {
            ad_advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView)ad_advertiser).setText(nativeAd.getAdvertiser());
            ad_advertiser.setVisibility(View.VISIBLE);
        }

        //Visible or gone
        bodyView.setVisibility(View.VISIBLE);
        // These final settings win over the null checks above: body, stars and advertiser end
        // VISIBLE, and store and price end GONE. For example, a null price first gets INVISIBLE
        // and then GONE, while a present price has its text set but still ends hidden.
        ad_star.setVisibility(View.VISIBLE);
        ad_advertiser.setVisibility(View.VISIBLE);
        ad_store.setVisibility(View.GONE);
        ad_price.setVisibility(View.GONE);

        //Register native ad with the ad view
        adView.setNativeAd(nativeAd);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ad stored by PopulateUnifiedNativeAdView, if one was ever loaded.
        if(unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same destroy call runs on pause; the following onResume requests a new native ad
        // through AdMobConsent.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    //Load Ad
    private void LoadAd() {
        // Each call builds a new request and a new InterstitialAd, dropping the previous instance
        // from the field. Any exception is printed and swallowed, which can leave the field null
        // or unloaded; ShowInterstitialAd then goes straight to NextScreen.
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
                //Interstitial ad request
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }  else{
                //Interstitial ad request
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            //Set interstitial id to object
            ad_mob_interstitial = new InterstitialAd(this);
            ad_mob_interstitial.setAdUnitId(KingsHelper.ad_mob_interstitial_id);

            //Load ad request
            ad_mob_interstitial.loadAd(interstitial_adRequest);
            // The listener is attached after loadAd and only onAdClosed acts: it calls NextScreen,
            // so the screen chosen in action_name opens after the user dismisses the ad. Load
            // failures are ignored here.
            ad_mob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    NextScreen();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // BackScreen finishes once the ad is closed or skipped.
        action_name=BACK;

        // This path does not call LoadAd, so pressing back requests no new interstitial.
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false))
        {
            ShowInterstitialAd();
        }
        else
        {
            BackScreen();
        }
    }

    /**
     * Shows the current interstitial only when it exists and is loaded; in every other case
     * navigation runs at once through NextScreen. When the ad is shown, navigation waits for
     * onAdClosed.
     */
    private void ShowInterstitialAd() {
        if(ad_mob_interstitial!=null)
        {
            if(ad_mob_interstitial.isLoaded())
            {
                ad_mob_interstitial.show();
            }
            else
            {
                NextScreen();
            }
        }
        else
        {
            NextScreen();
        }
    }

    private void NextScreen() {
        // Compares ignoring case; a value matching none of the three constants does nothing.
        if(action_name.equalsIgnoreCase(BACK))
        {
            BackScreen();
        }
        else if(action_name.equalsIgnoreCase(SET_PHOTO))
        {
            SetImageScreen();
        }
        else if(action_name.equalsIgnoreCase(SET_THEME))
        {
            SetThemeScreen();
        }
    }

    private void BackScreen() {
        // Finishing closes the home screen and returns to the activity beneath it in the back
        // stack.
        this.finish();
    }

    private void SetImageScreen() {
        // Opens the photo screen on top of this one, leaving HomeActivity in the back stack.
        Intent i=new Intent(this,SetImageActivity.class);
        startActivity(i);
    }

    private void SetThemeScreen() {
        // Same as SetImageScreen, but opens the theme selection screen.
        Intent i=new Intent(this,ThemeSelectionActivity.class);
        startActivity(i);
    }
}
