/*
 * Sends app usage events to Google Analytics and Facebook App Events through one shared instance.
 * initialSetup starts the Facebook SDK, and setupIds then builds each tracker from the ids in
 * AppConfig. A tracker is created only when its id is present. The public track methods pass
 * events to private senders that do nothing while their tracker is still null, so events sent
 * before setupIds, or without a configured id, are silently dropped.
 */
package com.landaria.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.landaria.config.entities.AppConfig;
import com.landaria.global.App;
import com.landaria.utils.UString;

public class HAnalytics {
    private static final String TAG = UString.makeTag(HAnalytics.class);
    /**
     * Created eagerly, so the null check in instance() only matters if this field is ever reset.
     */
    private static HAnalytics mInstance = new HAnalytics();

    private AppEventsLogger mFacebookTracker = null;
    private Tracker mGoogleTracker = null;

    public static HAnalytics instance() {
        if (mInstance == null) {
            mInstance = new HAnalytics();
        }

        return mInstance;
    }

    public void initialSetup(Context applicationContext) {
        FacebookSdk.sdkInitialize(applicationContext);
        AppEventsLogger.activateApp(applicationContext);
    }

    /**
     * The context must be an Activity whose Application is App. Any other context throws inside
     * the try, and the exception is only printed.
     */
    public void resetUserId(Context context) {
        if (context != null) {
            try {
                ((App) ((Activity) context).getApplication()).clearTrackers();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Both trackers depend on AppConfig already being loaded. Call this after initialSetup so the
     * Facebook logger is built on an initialized SDK.
     */
    public void setupIds(Context context) {
        if (UString.stringExists(AppConfig.instance().analytics.googleAnalyticsId)) {
            setGoogleAnalyticsId(context, AppConfig.instance().analytics.googleAnalyticsId);
        }
        if (UString.stringExists(AppConfig.instance().analytics.facebookAnalyticsId)) {
            setFacebookId(context, AppConfig.instance().analytics.facebookAnalyticsId);
        }
    }

    /**
     * For example, pageName "Home" becomes the Google event category page, action page_open, label
     * Home, and the Facebook event "page" with the parameter page_open=Home.
     */
    public void trackPageOpen(String pageName) {
        trackGoogleEvent("page", "page_open", pageName);
        trackFacebookEvent("page", "page_open", pageName);
    }

    public void trackShare(String medium,String screenName) {
        trackGoogleEvent("sharing", medium, screenName);
        trackFacebookEvent("sharing", "email", screenName);
    }
    public void trackScreenView(String screenName) {
        if (mGoogleTracker != null) {
            mGoogleTracker.setScreenName(screenName);
            mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    /**
     * Uses the same Activity-to-App cast as resetUserId. On failure mGoogleTracker keeps its
     * previous value, which may be null.
     */
    private void setGoogleAnalyticsId(Context context, String googleAnalyticsId) {
        try {
            mGoogleTracker = ((App) ((Activity) context).getApplication()).getTracker(App.TrackerName.APP_TRACKER, googleAnalyticsId);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void setFacebookId(Context context, String facebookId) {
        mFacebookTracker = AppEventsLogger.newLogger(context, facebookId);
    }

    private void trackGoogleEvent(String category, String eventActivity, String eventName) {
        if (mGoogleTracker != null) {
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(eventActivity)
                    .setLabel(eventName)
                    .build());

            Log.d("events_tracker", category + " (" + eventActivity + ")");
        }
    }

    /**
     * With a null parameterKey the event is logged without a parameter bundle.
     */
    private void trackFacebookEvent( String eventName, String parameterKey, String parameterValue) {
        if (mFacebookTracker != null) {
            if (parameterKey != null) {
                Bundle parameters = new Bundle();
                parameters.putSerializable(parameterKey, parameterValue);

                mFacebookTracker.logEvent(eventName, parameters);
            } else {
                mFacebookTracker.logEvent(eventName);
            }
        }
    }
}
