/*
 * Posts a daily reminder notification when its alarm broadcast arrives. ShowNotification does the
 * shared work for both receivers. It builds an intent that opens StartActivity, wraps it in a
 * PendingIntent whose request code is the notification id, creates the daily_reminder channel on
 * Android 8.0 and later, and posts the notification under that id. The id thus keeps the morning
 * (1) and evening (2) notifications, and their tap intents, apart.
 */
package com.king.photo.callerid.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.king.photo.callerid.R;
import com.king.photo.callerid.StartActivity;

/**
 * Fired by StartActivity's daily 10:00 alarm.
 */
public class MorningReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ShowNotification(context, 1, "Good morning! Set a photo for the people who call you.");
    }

    /**
     * Posts the reminder; a tap opens StartActivity. EveningReceiver uses it too.
     */
    static void ShowNotification(Context context, int id, String message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel_id = "daily_reminder";

        Intent intent = new Intent(context, StartActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP removes
        // any activities stacked above an existing StartActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the id, so the two receivers get separate PendingIntents.
        // FLAG_UPDATE_CURRENT updates a matching PendingIntent instead of creating another.
        PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. Creating a channel that already exists does not
            // duplicate it, so this can run on every reminder.
            nm.createNotificationChannel(new NotificationChannel(channel_id, "Daily reminder", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channel_id);
        } else {
            builder = new Notification.Builder(context);
        }
        // setAutoCancel makes a tap both open StartActivity and remove the notification.
        builder.setSmallIcon(R.drawable.ic_action_image_timer_auto)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pi)
                .setAutoCancel(true);

        // Posting with an id that is already shown replaces that notification, so each receiver
        // keeps at most one entry.
        nm.notify(id, builder.build());
    }
}
