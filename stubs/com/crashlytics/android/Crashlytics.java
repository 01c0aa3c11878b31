// Stand-in for Crashlytics (not served by any registry): logs instead of reporting.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "setUserEmail: " + email);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "setUserName: " + name);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
