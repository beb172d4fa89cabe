/*
 * Shows the static activity_info layout; it has no logic of its own.
 */
package com.king.photo.callerid;

import android.app.Activity;
import android.os.Bundle;

public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
