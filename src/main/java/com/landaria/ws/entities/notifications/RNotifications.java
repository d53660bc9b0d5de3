/*
 * Holds one page of stored notification items in a Realm list, set through its setter.
 */
package com.landaria.ws.entities.notifications;

import io.realm.RealmList;

/**
 * One page of stored pushes.
 */
public class RNotifications {
    private RealmList<ENotificationItem> notifications;

    public void setNotifications(RealmList<ENotificationItem> notifications) {
        this.notifications = notifications;
    }
}
