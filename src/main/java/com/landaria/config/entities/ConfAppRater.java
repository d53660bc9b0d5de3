/*
 * App-rater section: validateFields makes a missing enabled flag false and a missing launch
 * threshold 0, so HAppRater reads both without null checks.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

public class ConfAppRater extends ConfBase {
    @SerializedName("App_Rater_Enabled") public Boolean isEnabled;
    /** Fresh launches before the rate dialog may show. */
    @SerializedName("Launches_Until_Prompt") public Integer launchesUntilPrompt;

    @Override
    public void validateFields() {
        isEnabled = AppConfig.checkAndConfigure(isEnabled);
        launchesUntilPrompt = AppConfig.checkAndConfigure(launchesUntilPrompt);
    }
}
