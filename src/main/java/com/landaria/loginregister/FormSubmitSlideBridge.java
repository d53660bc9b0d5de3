package com.landaria.loginregister;

import android.webkit.JavascriptInterface;

/**
 * Called by the code injected into the site's login and sign-up pages when their form is
 * submitted: the id the user gave waits in HUser.tmpUserId until the login succeeds.
 */
public class FormSubmitSlideBridge {
    public static final String NAME = "formSubmitSlideBridge";

    @JavascriptInterface
    public void onLoginFormSubmitted(String userId) {
        HUser.instance().tmpUserId = userId;
    }
}
