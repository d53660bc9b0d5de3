/*
 * Stand-in for the OneSignal 3 push SDK (only 5.x, with another API, is served). Tags and the
 * subscription go to no server: they are logged under the tag "OneSignal".
 */
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class OneSignal {
    static final String TAG = "OneSignal";
    static Context sAppContext;
    static NotificationOpenedHandler sOpenedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private NotificationOpenedHandler mOpenedHandler;

        Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mOpenedHandler = handler;
            return this;
        }

        public void init() {
            sAppContext = mContext;
            sOpenedHandler = mOpenedHandler;
            Log.i(TAG, "init");
        }
    }

    public static void sendTags(JSONObject tags) {
        Log.i(TAG, "sendTags " + tags);
    }

    public static void setSubscription(boolean enable) {
        Log.i(TAG, "setSubscription " + enable);
    }

    /**
     * Cancels every notification of the app, not only the push ones the SDK clears, and does
     * nothing before init.
     */
    public static void clearOneSignalNotifications() {
        if (sAppContext != null) {
            ((NotificationManager) sAppContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }
}
