/*
 * Stand-in for the OneSignal 3 push SDK (see OneSignal): a push that just arrived.
 */
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
