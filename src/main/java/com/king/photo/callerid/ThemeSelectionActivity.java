/*
 * Lets the user pick one of five call-screen themes. Each row's click listener stores that row's
 * one-based number under THEME_NO in the default shared preferences, shows a confirmation toast
 * and closes the screen. For example, tapping theme_4 stores 4, and a stored 3 later gives the
 * ringing screen its green3 and red3 buttons.
 */
package com.king.photo.callerid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Each row shows a theme's answer and reject buttons; a tap stores its number as THEME_NO, which
 * IncomingCallActivity reads.
 */
public class ThemeSelectionActivity extends Activity {

    /**
     * Row ids are listed in theme order: index i maps to theme number i + 1, so reordering this
     * array changes which number each row stores.
     */
    int[] theme_rows = {R.id.theme_1, R.id.theme_2, R.id.theme_3, R.id.theme_4, R.id.theme_5};
    SharedPreferences share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_selection);

        share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        for (int i = 0; i < theme_rows.length; i++) {
            // A final copy is made per iteration so that each listener captures its own number,
            // not the loop variable.
            final int theme_no = i + 1;
            findViewById(theme_rows[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // commit writes synchronously, so THEME_NO is saved before the screen closes.
                    share.edit().putInt("THEME_NO", theme_no).commit();
                    KingsClass.ShowSuccessToast(ThemeSelectionActivity.this, "Theme set successfully!");
                    finish();
                }
            });
        }
    }
}
