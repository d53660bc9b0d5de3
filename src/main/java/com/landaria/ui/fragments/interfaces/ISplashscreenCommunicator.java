package com.landaria.ui.fragments.interfaces;

import android.app.Fragment;

import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.interfaces.ISlideWebView;

/**
 * The host of the splash fragment, and of the app's web views, which report to it.
 */
public interface ISplashscreenCommunicator {
    // splash and config
    boolean canLoadSingleton();

    boolean canDisplayProgressBar();

    void onProgressBarFinished();

    void onConfigSingletonSetupFinished(boolean success);

    void onSplashscreenFlowFinished();

    // web views
    /**
     * True lets the web view load the URL itself; false leaves it to the navigation config (the
     * host may have opened it elsewhere).
     */
    boolean canLoadUrl(String url, TUrlNavigation navigationType, Fragment callingFragment);

    void loadingUrl(String url, TUrlNavigation navigationType, Fragment callingFragment);

    void onPageStartedLoading(ISlideWebView webview, String url, Fragment callingFragment);

    void onPageFinishedLoading(ISlideWebView webview, String url, Fragment callingFragment);

    void onReceivedError(ISlideWebView webview, int errorCode, String description, String failingUrl, Fragment callingFragment);

    void pageUnavailablePlaceholderDisplayed(IUrlNavigation.AvailabilityStatus availabilityStatus);

    boolean isExternalBrowserUrlOpeningAllowed(String urlBeingOpened);

    boolean isUrlInAnotherTab(String urlBeingOpened);

    void onHTMLObtained(ISlideWebView webview, String html, Fragment parentFrag);

    void onShareStarted(String url);

    void onShareFinished(boolean success);

    boolean isShareUndergoing();

    boolean isLoginModalShowing();

    void bringToForeground();

    void sendToBackground();
}
