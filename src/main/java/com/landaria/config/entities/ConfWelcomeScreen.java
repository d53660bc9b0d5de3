/*
 * Holds the welcome screen's settings, read from the named JSON keys. validateFields replaces each
 * of the four fields with what AppConfig.checkAndConfigure returns for it.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

public class ConfWelcomeScreen extends ConfBase {
    @SerializedName("Welcome_Screen_Enabled") public Boolean isEnabled;
    @SerializedName("Title") public String title;
    @SerializedName("Message") public String message;
    @SerializedName("Button_Label") public String buttonLabel;

    @Override
    public void validateFields() {
        isEnabled = AppConfig.checkAndConfigure(isEnabled);
        title = AppConfig.checkAndConfigure(title);
        message = AppConfig.checkAndConfigure(message);
        buttonLabel = AppConfig.checkAndConfigure(buttonLabel);
    }
}
