/*
 * Stand-in for the OneSignal 3 push SDK (see OneSignal).
 */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
