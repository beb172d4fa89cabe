package com.king.photo.callerid;

import android.app.ActivityManager;

/**
 * A Runnable whose two constructors take either an IncomingCallActivity or a MyPreferenceManager
 * together with task details; neither stores them, and run does nothing.
 */
public class DelayRunnable implements Runnable {

    public DelayRunnable(IncomingCallActivity incomingCallActivity, ActivityManager activityManager, ActivityManager.RecentTaskInfo recentTaskInfo) {
    }

    public DelayRunnable(MyPreferenceManager myPreferenceManager, ActivityManager activityManager, ActivityManager.RecentTaskInfo recentTaskInfo) {
    }

    @Override
    public void run() {
    }
}
