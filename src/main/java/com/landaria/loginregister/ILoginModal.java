package com.landaria.loginregister;

import android.app.Fragment;

import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.interfaces.ISlideWebView;

/**
 * The login modal over a screen: the site's login pages in a web view of their own.
 */
public interface ILoginModal {
    void showModal();

    /**
     * @param mode 0 the login page, 1 the sign-up page, 2 the site has logged the user out
     */
    void showModal(int mode, String url);

    void hideModal();

    boolean isShowing();

    /** Its page has finished loading at least once. */
    boolean isLoginModalReady();

    boolean onBackPress();

    /** @return true when the modal takes the URL */
    boolean handleCanLoadUrl(String url, TUrlNavigation navigationType, Fragment parentFrag);

    void onPageStartedLoading(ISlideWebView webView, String url, UrlNavigation urlNav, Fragment parentFrag);

    void onPageFinishedLoading(ISlideWebView webView, String url, UrlNavigation urlNav, Fragment parentFrag);

    void onHTMLObtained(ISlideWebView webView, String html, Fragment parentFrag);

    void onLoginStateChanged(boolean isLoggedIn);
}
