package com.google.ads.mediation.admob;

/**
 * Plain stand-in for the Google Mobile Ads SDK, which no registry here serves: the members the app
 * calls, and no ad is ever served.
 */
public class AdMobAdapter {
}
