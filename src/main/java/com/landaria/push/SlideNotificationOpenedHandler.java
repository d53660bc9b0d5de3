/*
 * Opens ALauncher when the user taps a OneSignal notification. It marks the intent as coming from
 * a notification and passes any url from the notification's additional data, using the extra keys
 * defined in HPush.
 */
package com.landaria.push;

import android.content.Intent;

import com.facebook.FacebookSdk;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.landaria.ui.activities.ALauncher;
import com.landaria.utils.UString;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    private static final String TAG = UString.makeTag(SlideNotificationOpenedHandler.class);
    public static final String URL = "url";

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // Relies on the Facebook SDK already being initialized, as HAnalytics.initialSetup does,
        // to supply the application context.
        Intent launchIntent = new Intent(FacebookSdk.getApplicationContext(), ALauncher.class);
        // Required because the activity is started from an application context rather than an
        // Activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Without additional data, the launcher starts with no notification extras at all.
        if (result.notification.payload.additionalData != null){
            launchIntent.putExtra(HPush.EXTRA_FROM_NOTIFICATION, true);

            try {
                String urlStr = result.notification.payload.additionalData.getString(URL);

                if (UString.stringExists(urlStr)) {
                    launchIntent.putExtra(HPush.EXTRA_LAUNCH_URL, urlStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        FacebookSdk.getApplicationContext().startActivity(launchIntent);
    }

    /**
     * Returns null when the key is absent or reading it throws.
     */
    private String getJsonString(JSONObject parent, String key) {
        String returnString = null;

        try {
            if (parent.has(key)) {
                returnString = parent.getString(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnString;
    }
}
