package com.king.photo.callerid;

import android.service.notification.NotificationListenerService;

/**
 * Kept bound by the system once notification access is granted, so the call watcher runs as long
 * as it does.
 */
public class MyNotificationService extends NotificationListenerService {

    CallHelper call_helper;

    @Override
    public void onCreate() {
        super.onCreate();
        call_helper = new CallHelper(this);
        call_helper.start();
    }

    @Override
    public void onDestroy() {
        call_helper.stop();
        super.onDestroy();
    }
}
