/*
 * Stand-in for Google Analytics (see GoogleAnalytics): each hit, with the screen set, is logged
 * under the tag "GoogleAnalytics".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", mTrackingId + " screen=" + mScreenName + " " + hit);
    }
}
