/*
 * Analytics section of the config: two account ids that validateFields changes from null to empty
 * strings and trims otherwise.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

public class ConfAnalytics extends ConfBase {
    @SerializedName("Google_Analytics_Id") public String googleAnalyticsId;
    @SerializedName("Facebook_Analytics_Id") public String facebookAnalyticsId;

    @Override
    public void validateFields() {
        googleAnalyticsId = AppConfig.checkAndConfigure(googleAnalyticsId);
        facebookAnalyticsId = AppConfig.checkAndConfigure(facebookAnalyticsId);
    }
}
