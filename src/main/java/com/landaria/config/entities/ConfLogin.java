/*
 * Login section: flags, the login URL and success message, form input ids and five URL regexes.
 * validateFields defaults the plain fields the same way as the other sections. It also compiles
 * each regex into its transient Pattern field, which is what URL matching should use. Each pattern
 * is null when its regex is missing, blank or invalid.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

/**
 * Login through the site. The URL patterns are regexes over the whole URL; a missing one matches
 * nothing.
 */
public class ConfLogin extends ConfBase {
    @SerializedName("Login_Enabled") public Boolean isEnabled;
    @SerializedName("Show_Login_On_Start") public Boolean showLoginOnStart;
    @SerializedName("Show_Connect_Screen_Back_Button") public Boolean showConnectScreenBackBtn;
    @SerializedName("Login_URL") public String loginUrl;
    @SerializedName("Login_Success_Message") public String loginSuccessMessage;
    @SerializedName("Login_Form_Input_Id") public String loginFormInputId;
    @SerializedName("Sign_Up_Form_Input_Id") public String signUpFormInputId;
    @SerializedName("Login_URL_Pattern") public String loginUrlRegex;
    @SerializedName("Register_URL_Pattern") public String registerUrlRegex;
    @SerializedName("Login_Success_Pattern") public String loginSuccessRegex;
    @SerializedName("Sign_Up_Success_Pattern") public String signUpSuccessRegex;
    @SerializedName("Logout_Complete_Pattern") public String logoutRegex;

    /**
     * Transient, so Gson neither reads nor writes these fields; they are set only by
     * validateFields and are all null on an object built any other way.
     */
    public transient Pattern loginUrlPattern;
    public transient Pattern registerUrlPattern;
    public transient Pattern loginSuccessPattern;
    public transient Pattern signUpSuccessPattern;
    public transient Pattern logoutPattern;

    @Override
    public void validateFields() {
        isEnabled = AppConfig.checkAndConfigure(isEnabled);
        showLoginOnStart = AppConfig.checkAndConfigure(showLoginOnStart);
        showConnectScreenBackBtn = AppConfig.checkAndConfigure(showConnectScreenBackBtn);
        loginUrl = AppConfig.checkAndConfigure(loginUrl);
        loginSuccessMessage = AppConfig.checkAndConfigure(loginSuccessMessage);
        loginFormInputId = AppConfig.checkAndConfigure(loginFormInputId);
        signUpFormInputId = AppConfig.checkAndConfigure(signUpFormInputId);

        // An invalid regex does not fail the whole config; only its pattern is null, e.g. "["
        // gives null.
        loginUrlPattern = AppConfig.compilePattern(loginUrlRegex);
        registerUrlPattern = AppConfig.compilePattern(registerUrlRegex);
        loginSuccessPattern = AppConfig.compilePattern(loginSuccessRegex);
        signUpSuccessPattern = AppConfig.compilePattern(signUpSuccessRegex);
        logoutPattern = AppConfig.compilePattern(logoutRegex);
    }
}
