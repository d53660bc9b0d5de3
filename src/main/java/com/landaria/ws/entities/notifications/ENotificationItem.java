/*
 * Realm record of one received push, keyed by notificationID. Its fields are set from the push
 * when it arrives. Title, description, large icon, URL and received time are read back for
 * display, while the other fields have setters only.
 */
package com.landaria.ws.entities.notifications;

import com.landaria.utils.UString;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A received push, as stored for the Alerts list. The time is in seconds.
 */
public class ENotificationItem extends RealmObject {
    /**
     * Realm keeps primary keys unique, so two stored items cannot share one notification ID.
     */
    @PrimaryKey
    private String notificationID;
    private String userId;
    /**
     * Boxed so that a missing time can be stored as null.
     */
    private Long timeStampReceived;
    private String title;
    private String description;
    private String largeIcon;
    private String smallIcon;
    private String fromProjectNumber;
    private String rawPayload;
    private String url;
    private String additionalData;

    /**
     * Null and empty both count as having no URL.
     */
    public boolean hasUrl() {
        return UString.stringExists(url);
    }

    public void setNotificationID(String notificationID) {
        this.notificationID = notificationID;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimeStampReceived() {
        // A null stored time reads as 0.
        return timeStampReceived != null ? timeStampReceived : 0;
    }

    public void setTimeStampReceived(Long timeStampReceived) {
        this.timeStampReceived = timeStampReceived;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setFromProjectNumber(String fromProjectNumber) {
        this.fromProjectNumber = fromProjectNumber;
    }

    public void setRawPayload(String rawPayload) {
        this.rawPayload = rawPayload;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }
}
