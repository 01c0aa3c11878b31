// Stand-in for Helpshift's Support (not served by any registry): logs the request
// instead of opening the FAQ screen.
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

public class Support {
    private static final String TAG = "Helpshift";

    private Support() {
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        Log.i(TAG, "showFAQs from " + (activity == null ? "null" : activity.getClass().getSimpleName()));
    }
}
