// Stand-in for Google Analytics' Tracker (not served by any registry): logs hits
// instead of sending them.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";

    private final String trackingId;
    private volatile String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        String screen = screenName;
        if (screen != null && !hit.containsKey("&cd")) hit.put("&cd", screen);
        Log.i(TAG, "hit [" + trackingId + "] " + hit);
    }
}
