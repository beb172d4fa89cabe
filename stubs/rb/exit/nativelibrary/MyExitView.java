package rb.exit.nativelibrary;

import android.app.Activity;

/**
 * Plain stand-in for the exit-screen library, which no registry here serves: no exit screen and
 * no ad are shown, OpenExitScreen closes the activity given to init.
 */
public class MyExitView {

    private static Activity exit_activity;

    public static void init(Activity activity) {
        exit_activity = activity;
    }

    public static void OpenExitScreen(boolean removeAds, boolean isEEA, boolean isADSConsent,
                                      boolean isNonPersonalizeAds, String adId) {
        exit_activity.finish();
    }
}
