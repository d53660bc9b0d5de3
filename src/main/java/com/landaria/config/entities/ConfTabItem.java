/*
 * One tab of the tab bar: its type, label, icon, URL, URL regex, preload flag and the alerts tab's
 * four labels. validateFields trims the plain strings, defaults preload to false and compiles the
 * regex. It also fills each blank alerts label with an English default. JsonTabItemType tells the
 * alerts tab apart from web tabs by its type string.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;
import com.landaria.utils.UString;

import java.util.regex.Pattern;

public class ConfTabItem extends ConfBase {
    @SerializedName("Tab_Type") public String tabType;
    @SerializedName("Label") public String label;
    @SerializedName("Icon_URL") public String iconURL;
    @SerializedName("URL") public String url;
    /** Regex of the URLs that still count as this tab's page; empty when unset. */
    @SerializedName("URL_Pattern") public String urlRegex;
    @SerializedName("Preload") public Boolean preload;
    @SerializedName("Alerts_Label") public String tabAlertsAlertsLabel;
    @SerializedName("Interests_Label") public String tabAlertsInterestsLabel;
    @SerializedName("Settings_Label") public String tabAlertsSettingsLabel;
    @SerializedName("General_Switch_Label") public String tabAlertsGeneralSwitchLabel;

    public transient Pattern urlRegexPattern;

    @Override
    public void validateFields() {
        tabType = AppConfig.checkAndConfigure(tabType);
        label = AppConfig.checkAndConfigure(label);
        iconURL = AppConfig.checkAndConfigure(iconURL);
        url = AppConfig.checkAndConfigure(url);
        preload = AppConfig.checkAndConfigure(preload);
        Pattern pattern = AppConfig.compilePattern(urlRegex);
        // A missing or invalid regex becomes the empty pattern, so urlRegexPattern is never null.
        // The empty pattern's find() matches any string, but its matches() matches only the empty
        // string.
        urlRegexPattern = pattern != null ? pattern : Pattern.compile("");

        tabAlertsAlertsLabel = orDefault(tabAlertsAlertsLabel, "Alerts");
        tabAlertsInterestsLabel = orDefault(tabAlertsInterestsLabel, "Interests");
        tabAlertsSettingsLabel = orDefault(tabAlertsSettingsLabel, "Settings");
        tabAlertsGeneralSwitchLabel = orDefault(tabAlertsGeneralSwitchLabel, "Receive alerts");
    }

    /**
     * Unlike the trimmed fields, a label that passes the check is kept as written, spaces
     * included.
     */
    private static String orDefault(String value, String defaultValue) {
        return UString.stringExists(value) ? value : defaultValue;
    }

    /** The tab types that are not web pages. */
    public enum JsonTabItemType {
        ALERTS("Alerts");

        public String type;

        JsonTabItemType(String type) { this.type = type; }

        /**
         * Case-insensitive: "alerts" and "ALERTS" both count as the alerts type, and any other tab
         * type does not.
         */
        public boolean isType(String checkingType) {
            return UString.stringExists(checkingType) && type.equalsIgnoreCase(checkingType);
        }
    }
}
