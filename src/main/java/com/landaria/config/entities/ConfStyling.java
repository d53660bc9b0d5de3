/*
 * Styling section: a theme name and the colour strings for the status bar, view background, splash
 * screen, tab bar, toggle switches and tabs. validateFields trims the theme and checks each colour
 * with AppConfig.validateColor. A missing or invalid colour falls back to a fixed colour for three
 * fields and to an empty string for the other thirteen. TAndroidTheme matches the theme string to
 * light or dark, ignoring case.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;
import com.landaria.utils.UString;

/**
 * Colours are hex strings. The optional ones are empty when unset or invalid, and the views then
 * keep their own colours.
 */
public class ConfStyling extends ConfBase {
    @SerializedName("Android_Theme") public String androidTheme;
    @SerializedName("Status_Bar_Color") public String statusBarColor;
    @SerializedName("View_Background_Color") public String viewBackgroundColor;
    @SerializedName("Splash_Screen_Loading_Progress_Color") public String splashScreenLoadingProgressColor;
    @SerializedName("Splash_Screen_Loading_Background_Color") public String splashScreenLoadingBackgroundColor;
    @SerializedName("Tab_Bar_Background_Color") public String tabBarBckgndColor;
    @SerializedName("Tab_Bar_Button_Default_Color") public String tabBarBtnDefaultColor;
    @SerializedName("Tab_Bar_Button_Selected_Color") public String tabBarBtnSelectedColor;
    @SerializedName("Toggle_Switch_Background_Color_On") public String toggleSwitchBckgndColorOn;
    @SerializedName("Toggle_Switch_Background_Color_Off") public String toggleSwitchBckgndColorOff;
    @SerializedName("Toggle_Switch_Thumb_Color_On") public String toggleSwitchThumbColorOn;
    @SerializedName("Toggle_Switch_Thumb_Color_Off") public String toggleSwitchThumbColorOff;
    @SerializedName("UI_Tab_Background_Color") public String uiTabBckgndColor;
    @SerializedName("UI_Tab_Default_Color") public String uiTabDefaultColor;
    @SerializedName("UI_Tab_Selected_Color") public String uiTabSelectedColor;
    @SerializedName("Alerts_Tab_Bar_Bottom_Line_Color") public String alertsTabBarBottomLineSelector;

    @Override
    public void validateFields() {
        androidTheme = AppConfig.checkAndConfigure(androidTheme);
        // Unlike the theme, colours are not trimmed before the check, so spaces around a colour
        // make it fall back.
        statusBarColor = AppConfig.validateColor(statusBarColor, "#000000");
        viewBackgroundColor = AppConfig.validateColor(viewBackgroundColor, "#ffffff");
        // Because of the empty fallback, callers must check these before use: Color.parseColor
        // throws on an empty string.
        splashScreenLoadingProgressColor = AppConfig.validateColor(splashScreenLoadingProgressColor, "");
        splashScreenLoadingBackgroundColor = AppConfig.validateColor(splashScreenLoadingBackgroundColor, "");
        tabBarBckgndColor = AppConfig.validateColor(tabBarBckgndColor, "#ffffff");
        tabBarBtnDefaultColor = AppConfig.validateColor(tabBarBtnDefaultColor, "");
        tabBarBtnSelectedColor = AppConfig.validateColor(tabBarBtnSelectedColor, "");
        toggleSwitchBckgndColorOn = AppConfig.validateColor(toggleSwitchBckgndColorOn, "");
        toggleSwitchBckgndColorOff = AppConfig.validateColor(toggleSwitchBckgndColorOff, "");
        toggleSwitchThumbColorOn = AppConfig.validateColor(toggleSwitchThumbColorOn, "");
        toggleSwitchThumbColorOff = AppConfig.validateColor(toggleSwitchThumbColorOff, "");
        uiTabBckgndColor = AppConfig.validateColor(uiTabBckgndColor, "");
        uiTabDefaultColor = AppConfig.validateColor(uiTabDefaultColor, "");
        uiTabSelectedColor = AppConfig.validateColor(uiTabSelectedColor, "");
        alertsTabBarBottomLineSelector = AppConfig.validateColor(alertsTabBarBottomLineSelector, "");
    }

    /**
     * The two theme names that androidTheme is compared against.
     */
    public enum TAndroidTheme {
        LIGHT("light"),
        DARK("dark");

        public String type;

        TAndroidTheme(String type) { this.type = type; }

        /**
         * Case-insensitive: "Dark" and "DARK" both match DARK, while any other word matches
         * neither constant.
         */
        public boolean isOfType(String checkingType) {
            return UString.stringExists(checkingType) && type.equalsIgnoreCase(checkingType);
        }
    }
}
