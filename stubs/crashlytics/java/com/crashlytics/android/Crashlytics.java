/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), a crash-reporting service that
 * is not served and cannot run here. Only the members the app calls; what they are given goes to the
 * device log instead of the service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
