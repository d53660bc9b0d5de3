/*
 * Stand-in for the OneSignal 3 push SDK (see OneSignal): what a push carries.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String notificationID;
    public String title;
    public String body;
    public String smallIcon;
    public String largeIcon;
    public String fromProjectNumber;
    public String rawPayload;
    public JSONObject additionalData;

    /**
     * Reads the push network's message: "alert" is the body, "custom" holds the id ("i") and the
     * additional data ("a"), "licon" and "sicon" the icons, "from" the sender.
     */
    static OSNotificationPayload fromRaw(String rawPayload) throws org.json.JSONException {
        JSONObject raw = new JSONObject(rawPayload);
        JSONObject custom = new JSONObject(raw.getString("custom"));
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.notificationID = custom.optString("i", null);
        payload.additionalData = custom.optJSONObject("a");
        payload.title = raw.optString("title", null);
        payload.body = raw.optString("alert", null);
        payload.smallIcon = raw.optString("sicon", null);
        payload.largeIcon = raw.optString("licon", null);
        payload.fromProjectNumber = raw.optString("from", null);
        payload.rawPayload = rawPayload;
        return payload;
    }
}
