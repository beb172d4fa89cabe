/*
 * Posts the evening reminder through MorningReceiver.ShowNotification with id 2. This differs from
 * the morning id 1, so neither notification replaces the other.
 */
package com.king.photo.callerid.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by StartActivity's daily 18:00 alarm.
 */
public class EveningReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MorningReceiver.ShowNotification(context, 2, "Good evening! Give your favourite contacts their own caller photo.");
    }
}
