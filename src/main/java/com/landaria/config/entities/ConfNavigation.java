/*
 * Navigation section: back-button, animation and link-opening flags, plus two string lists.
 * validateFields makes missing flags false and turns both lists into non-null arrays of trimmed,
 * non-null entries. Because of that, isOpenLinkInNewScreen can unbox its flags without a null
 * check.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

public class ConfNavigation extends ConfBase {
    @SerializedName("Exit_App_With_Back_Button") public Boolean exitAppWithBackButton;
    @SerializedName("Webview_Transition_Animation") public Boolean enableWebviewTransitionAnimation;
    @SerializedName("Open_External_Links_In_App") public Boolean openExternalLinksInApp;
    @SerializedName("Open_Internal_Links_In_New_Screen") public Boolean openInternalLinksInNewScreen;
    @SerializedName("Open_External_Links_In_New_Screen") public Boolean openExternalLinksInNewScreen;
    @SerializedName("Android_Back_Button_Bar") public Boolean androidBackButtonBar;
    /** Hosts counted as internal besides the main page's. */
    @SerializedName("Internal_Hosts") public String[] internalHosts;
    /** URLs holding one of these are never gone back to. */
    @SerializedName("Url_Exception_List") public String[] urlExceptionList;

    @Override
    public void validateFields() {
        exitAppWithBackButton = AppConfig.checkAndConfigure(exitAppWithBackButton);
        enableWebviewTransitionAnimation = AppConfig.checkAndConfigure(enableWebviewTransitionAnimation);
        openExternalLinksInApp = AppConfig.checkAndConfigure(openExternalLinksInApp);
        openInternalLinksInNewScreen = AppConfig.checkAndConfigure(openInternalLinksInNewScreen);
        openExternalLinksInNewScreen = AppConfig.checkAndConfigure(openExternalLinksInNewScreen);
        androidBackButtonBar = AppConfig.checkAndConfigure(androidBackButtonBar);
        // A missing list becomes an empty array; a null entry becomes an empty string rather than
        // being dropped.
        internalHosts = AppConfig.checkAndConfigure(internalHosts);
        urlExceptionList = AppConfig.checkAndConfigure(urlExceptionList);
    }

    /**
     * Picks the internal or the external flag: internal true with openInternalLinksInNewScreen
     * false gives false. Unboxing would throw on a null flag, so validateFields must have run
     * first.
     */
    public boolean isOpenLinkInNewScreen(boolean isInternalUrl) {
        return isInternalUrl ? openInternalLinksInNewScreen : openExternalLinksInNewScreen;
    }
}
