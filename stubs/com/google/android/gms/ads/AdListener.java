package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads SDK, which no registry here serves: the members the app
 * calls, and no ad is ever served.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
