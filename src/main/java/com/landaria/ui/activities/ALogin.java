/*
 * Deprecated activity that shows login and register pages and watches navigation for configured
 * success URLs. On page start or finish, as allowed by `getUrlNav()`, it injects JavaScript into a
 * login or register page. That script reads the user-id input and passes it to
 * `formSubmitSlideBridge.onLoginFormSubmitted`. When a URL matches `loginSuccessPattern` or
 * `signUpSuccessPattern`, `onSuccessfulConnect` moves `HUser.tmpUserId` into the user id, tells
 * MLogin and closes the activity. If the login state changes to logged out, the activity also
 * closes.
 */
package com.landaria.ui.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfLogin;
import com.landaria.injecting.HCodeInjecting;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.MLogin;
import com.landaria.ui.activities.base.ALinksBase;
import com.landaria.utils.UDebug;
import com.landaria.utils.UString;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.interfaces.ISlideWebView;

@Deprecated
public class ALogin extends ALinksBase {
    @Override
    public void onBackPressed() {
        // Back is ignored unless the login config enables the back button, so the screen can only
        // be left through a connect or a logout.
        if (AppConfig.instance().login.showConnectScreenBackBtn) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isLoginModalShowing() {
        // Always true, because this whole activity is the login modal.
        return true;
    }

    @Override
    public void onLoginStateChanged(boolean newIsLoggedInValue) {
        // Only a change to logged out closes the screen here. A successful login closes it through
        // `onSuccessfulConnect`.
        if (!newIsLoggedInValue) {
            finish();
        }
    }

    @Override
    public boolean canLoadUrl(final String url, TUrlNavigation navigationType, Fragment callingFragment) {

        // Returns false for every URL. A success URL first runs the connect handling, which
        // finishes the activity.
        if (isSuccessfulConnect(url)) {
            onSuccessfulConnect();
        }

        return false;
    }


    protected void loadUrlInNewFrag(String url, TUrlNavigation navigationType, Bundle extras, Fragment callingFragment) {
        System.out.println("ALogin.loadUrlInNewFrag | " + url);

        // A success URL ends the flow instead of loading a page.
        if (isSuccessfulConnect(url)) {
            onSuccessfulConnect();

        } else {
            // Creates a Bundle when none is passed so the flags below always have a place to go.
            if (extras == null) {
                extras = new Bundle();
            }

            extras.putBoolean("inhibit_share_icon", true);

            if (!AppConfig.instance().login.showConnectScreenBackBtn) {
                extras.putBoolean("inhibit_back_btn", true);
            }

            super.loadUrlInWebView(url);
        }
    }

    @Override
    public void onPageStartedLoading(ISlideWebView webview, String url, Fragment callingFragment) {
        super.onPageStartedLoading(webview, url, callingFragment);

        // The two hooks let `getUrlNav()` decide whether injection happens at page start, at page
        // finish, or both.
        if (getUrlNav().canInjectCodeOnPageStart()) {
            injectBridgesIfNeeded(webview, url);
        }
    }

    @Override
    public void onPageFinishedLoading(ISlideWebView webview, String url, Fragment callingFragment) {
        super.onPageFinishedLoading(webview, url, callingFragment);

        if (getUrlNav().canInjectCodeOnPageFinished()) {
            injectBridgesIfNeeded(webview, url);
        }
    }

    private void injectBridgesIfNeeded(ISlideWebView webview, String url) {
        // Login URLs are checked before register URLs. A URL that is neither gets no script.
        if (MLogin.instance().isLoginUrl(url)) {
            setupLoginFormSubmitListener(webview);
        } else if (MLogin.instance().isRegisterUrl(url)) {
            setupRegisterFormSubmitListener(webview);
        }
    }

    private boolean isSuccessfulConnect(String url) {
        return isSuccessfulLogin(url) || isSuccessfulRegister(url);
    }

    /**
     * A null pattern means login success can never be detected. Otherwise the whole URL must match
     * the pattern.
     */
    private boolean isSuccessfulLogin(String url) {
        return AppConfig.instance().login.loginSuccessPattern != null
                &&
                AppConfig.instance().login.loginSuccessPattern
                        .matcher(url).matches();
    }

    private boolean isSuccessfulLogout(String urlBeingOpened) {
        ConfLogin confLogin = AppConfig.instance().login;
        return UString.stringExists(urlBeingOpened) && confLogin.logoutPattern != null && confLogin.logoutPattern.matcher(urlBeingOpened).matches();
    }

    private boolean isSuccessfulRegister(String url) {
        return AppConfig.instance().login.signUpSuccessPattern != null
                && AppConfig.instance().login.signUpSuccessPattern
                .matcher(url).matches();
    }

    private void onSuccessfulConnect() {
        UDebug.log("ALogin | Successful connect");

        HUser user = HUser.instance();

        // The id is copied only when a temporary one exists. It is then cleared, so a later
        // success URL does not log the same user in twice. The activity finishes either way.
        if (UString.stringExists(user.tmpUserId)) {
            HUser.instance().setUserId(this, user.tmpUserId);
            MLogin.instance().onUserManuallyLoggedIn();
            user.tmpUserId = null;
        }

        // Done. Exit activity
        finish();
    }

    private void onSuccessfulLogout() {
        UDebug.log("ALogin | Successful logout");
        MLogin.instance().onUserManuallyLoggedOut();
    }

    private void setupLoginFormSubmitListener(ISlideWebView webview) {
        if (webview != null) {
            System.out.println("ALogin | injected form submit callback thing LOGIN");

            ConfLogin confLogin = AppConfig.instance().login;
            // Builds the script by concatenation, putting the configured input id inside single
            // quotes in a `getElementById` call. Nothing is injected when `webview` is null.
            String fragmentJS = "";

            fragmentJS += "var userId = document.getElementById('" + confLogin.loginFormInputId + "').value;";
            fragmentJS += "window.console.log('BUBU 1 | '+userId);";
            fragmentJS += "formSubmitSlideBridge.onLoginFormSubmitted(userId);";
            fragmentJS += "window.console.log('BUBU 2 | '+userId);";
            fragmentJS += "});";

            HCodeInjecting.instance().injectRawJS(webview, fragmentJS);
        }
    }

    private void setupRegisterFormSubmitListener(ISlideWebView webview) {
        if (webview != null) {
            System.out.println("ALogin | injected form submit callback thing REGISTER");

            ConfLogin confLogin = AppConfig.instance().login;
            String fragmentJS = "";

            // Same script as the login one, but it reads the sign-up input id. It reports through
            // the same `onLoginFormSubmitted` bridge method.
            fragmentJS += "var userId = document.getElementById('" + confLogin.signUpFormInputId + "').value;";
            fragmentJS += "window.console.log('BUBU 1 REGISTER | '+userId);";
            fragmentJS += "formSubmitSlideBridge.onLoginFormSubmitted(userId);";
            fragmentJS += "window.console.log('BUBU 2 REGISTER | '+userId);";
            fragmentJS += "});";

            HCodeInjecting.instance().injectRawJS(webview, fragmentJS);
        }
    }
}
