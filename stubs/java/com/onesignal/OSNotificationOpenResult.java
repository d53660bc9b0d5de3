/*
 * Stand-in for the OneSignal 3 push SDK (see OneSignal): a shown push that the user tapped.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
