/*
 * Starts process-wide services once in onCreate: debug utilities, Crashlytics through Fabric, the
 * analytics helper and OneSignal push with a handler for opened notifications. It also keeps
 * analytics trackers in a map keyed by name, guarded by the synchronized methods.
 */
package com.landaria.global;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.landaria.analytics.HAnalytics;
import com.landaria.push.SlideNotificationOpenedHandler;
import com.landaria.utils.UDebug;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

/**
 * The application: starts crash reporting, analytics and the push service.
 */
public class App extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        UDebug.init(this);
        Fabric.with(this, new Crashlytics());
        HAnalytics.instance().initialSetup(this);
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new SlideNotificationOpenedHandler())
                .init();
    }

    /**
     * One tracker per name, made with the first id it is asked for.
     */
    public synchronized Tracker getTracker(TrackerName trackerName, String trackingId) {
        if (!mTrackers.containsKey(trackerName)) {
            // Only the first call for a name uses its trackingId. Later calls return the stored
            // tracker whatever id they pass, until clearTrackers empties the map and the next call
            // builds a new one.
            mTrackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(trackingId));
        }
        return mTrackers.get(trackerName);
    }

    public synchronized void clearTrackers() {
        mTrackers.clear();
    }
}
