/*
 * General section: the main page URL, server and remote config URLs, contact email and several
 * flags. validateFields gives missing strings an empty value and trims the others, and sets
 * missing flags to false. After AppConfig.fromJson, every field is non-null.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

public class ConfGeneral extends ConfBase {
    @SerializedName("Main_Page_URL") public String mainPageURL;
    @SerializedName("Remote_Server_Root_URL") public String remoteServerRootURL;
    @SerializedName("Remote_Configuration_URL") public String remoteConfigURL;
    @SerializedName("Bypass_Cached_Configuration") public Boolean bypassCachedConfig;
    @SerializedName("Plugin_Available") public Boolean isMlPluginAvailable;
    @SerializedName("Cache_Enabled") public Boolean isCached;
    @SerializedName("Powered_By") public Boolean poweredBy;
    @SerializedName("Contact_Email") public String contactEmail;

    @Override
    public void validateFields() {
        // Trimmed, so stray spaces around a URL in the JSON do not end up in the value.
        mainPageURL = AppConfig.checkAndConfigure(mainPageURL);
        remoteServerRootURL = AppConfig.checkAndConfigure(remoteServerRootURL);
        remoteConfigURL = AppConfig.checkAndConfigure(remoteConfigURL);
        bypassCachedConfig = AppConfig.checkAndConfigure(bypassCachedConfig);
        isMlPluginAvailable = AppConfig.checkAndConfigure(isMlPluginAvailable);
        isCached = AppConfig.checkAndConfigure(isCached);
        poweredBy = AppConfig.checkAndConfigure(poweredBy);
        contactEmail = AppConfig.checkAndConfigure(contactEmail);
    }
}
