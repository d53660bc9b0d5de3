/*
 * Intercepts each incoming OneSignal notification and saves a copy as an ENotificationItem in
 * Realm. The sent time comes from the raw payload's google.sent_time, converted to seconds, and
 * falls back to the current time. Text fields pass through checkAndGetStr, so blank values are
 * stored as null. Every path returns false, which leaves OneSignal's own handling of the
 * notification unchanged.
 */
package com.landaria.push;

import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.landaria.loginregister.HUser;
import com.landaria.utils.UString;
import com.landaria.ws.entities.notifications.ENotificationItem;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideNotificationExtenderService extends NotificationExtenderService {
    private static final String TAG = UString.makeTag(SlideNotificationExtenderService.class);
    /**
     * Payload key holding the send time in milliseconds.
     */
    private static final String SENT_TIME_FIELD_NAME = "google.sent_time";

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // Default timestamp in seconds, used when the payload has no send time or fails to parse.
        Long googleSentTime = System.currentTimeMillis() / 1000;

        try {
            JSONObject jsonRawPayload = new JSONObject(receivedResult.payload.rawPayload);

            if (jsonRawPayload.has(SENT_TIME_FIELD_NAME) && jsonRawPayload.get(SENT_TIME_FIELD_NAME) != null) {
                // Milliseconds are divided down to seconds. For example, 1234567000 ms becomes
                // 1234567 s.
                googleSentTime = ((Long) jsonRawPayload.get(SENT_TIME_FIELD_NAME) / 1000);
            }
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        }

        ENotificationItem notificationItem = new ENotificationItem();

        // The stored user id comes from saved preferences, not from the payload.
        notificationItem.setUserId(HUser.instance().getOneSignalUserIdentifierFromPref(getApplicationContext()));
        notificationItem.setNotificationID(checkAndGetStr(receivedResult.payload.notificationID));
        notificationItem.setTimeStampReceived(googleSentTime);

        notificationItem.setTitle(checkAndGetStr(receivedResult.payload.title));
        notificationItem.setDescription(checkAndGetStr(receivedResult.payload.body));
        notificationItem.setLargeIcon(checkAndGetStr(receivedResult.payload.largeIcon));
        notificationItem.setSmallIcon(checkAndGetStr(receivedResult.payload.smallIcon));

        notificationItem.setFromProjectNumber(checkAndGetStr(receivedResult.payload.fromProjectNumber));
        notificationItem.setRawPayload(checkAndGetStr(receivedResult.payload.rawPayload));

        // getString throws when "url" is absent, so a notification without a url simply leaves it
        // unset.
        if (receivedResult.payload.additionalData != null) {
            try {
                notificationItem.setUrl(checkAndGetStr(receivedResult.payload.additionalData.getString("url")));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if(receivedResult.payload.additionalData!=null) {
            notificationItem.setAdditionalData(checkAndGetStr(receivedResult.payload.additionalData.toString()));
        }

        Realm db = null;
        try {
            // copyToRealmOrUpdate replaces any stored row with the same primary key instead of
            // adding a duplicate.
            db = Realm.getInstance(new RealmConfiguration.Builder(getApplicationContext()).build());

            db.beginTransaction();
            db.copyToRealmOrUpdate(notificationItem);
            db.commitTransaction();
            // Returning false tells OneSignal to go on and display the notification.
            return false;
        } catch (RealmException ex) {
            Log.e(TAG, "Realm Exception: " + ex.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        // Reached only after a RealmException. The item is lost, but the notification is still
        // displayed.
        return false;
    }

    /**
     * For example, null, "" and the literal text "null" all become null, while "Hi" is returned
     * unchanged.
     */
    private String checkAndGetStr(String toCheck) {
        if (toCheck == null || toCheck.equals("null") || toCheck.isEmpty()) {
            return null;
        }
        return toCheck;
    }
}
