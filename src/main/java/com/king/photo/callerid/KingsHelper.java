package com.king.photo.callerid;

public class KingsHelper {

    /**
     * True at start, so the first onResume of StartActivity asks for the permissions; every
     * permission callback clears it.
     */
    public static boolean is_ad_closed = true;
    public static String roboto_font_path = "fonts/Roboto-Regular.ttf";
    public static String ad_mob_interstitial_id = "ca-app-pub-3940256099942544/1033173712";
    public static String ad_mob_native_ad_id = "ca-app-pub-3940256099942544/2247696110";
}
