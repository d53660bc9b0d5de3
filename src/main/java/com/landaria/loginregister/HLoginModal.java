package com.landaria.loginregister;

import android.app.Activity;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfLogin;
import com.landaria.injecting.HCodeInjecting;
import com.landaria.ui.customviews.AppFooter;
import com.landaria.ui.fragments.interfaces.ILinkCommunicator;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.utils.UString;
import com.landaria.webview.SlideWebView;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.interfaces.ISlideWebView;

/**
 * The login modal: the site's login pages over the screen, in a web view that reports to the
 * screen like its own ones. A screen that doesn't support it gets one that never shows.
 */
public class HLoginModal implements ILoginModal {
    private final Activity mActivity;
    private View mRoot;
    private SlideWebView mWebView;
    private boolean mShowing = false;
    private boolean mReady = false;

    public static ILoginModal initialize(Activity activity, boolean isSupported) {
        return new HLoginModal(activity, isSupported && activity instanceof IMainCommunicator
                && activity instanceof ILinkCommunicator);
    }

    private HLoginModal(Activity activity, boolean isSupported) {
        mActivity = activity;
        if (!isSupported) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        mRoot = LayoutInflater.from(activity).inflate(R.layout.login_modal, content, false);
        content.addView(mRoot);
        mWebView = (SlideWebView) mRoot.findViewById(R.id.login_modal_webview);
        mWebView.setup((IMainCommunicator) activity, null, null, null, null);

        AppFooter footer = (AppFooter) mRoot.findViewById(R.id.app_footer);
        footer.setVisibility(View.VISIBLE);
        footer.hasBackBtn(((ILinkCommunicator) activity).getFooterBackClickListener());
        footer.showLoginCancelButton();

        // loaded at once, so that it is ready when the screen shows it on start
        if (MLogin.instance().isModalEnabled() && !HUser.instance().isLoggedIn()) {
            mWebView.loadUrl(AppConfig.instance().login.loginUrl);
        }
    }

    @Override
    public void showModal() {
        showModal(0, AppConfig.instance().login.loginUrl);
    }

    @Override
    public void showModal(int mode, String url) {
        if (mRoot == null) {
            return;
        }
        if (mode == 2) {
            MLogin.instance().onUserManuallyLoggedOut();
            url = AppConfig.instance().login.loginUrl;
        }
        if (UString.stringExists(url) && !url.equals(mWebView.getUrl())) {
            mWebView.loadUrl(url);
        }
        mRoot.setVisibility(View.VISIBLE);
        mShowing = true;
    }

    @Override
    public void hideModal() {
        if (mRoot != null) {
            mRoot.setVisibility(View.GONE);
        }
        mShowing = false;
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public boolean isLoginModalReady() {
        return mReady;
    }

    /**
     * While it shows it takes every back press: back through its pages, then closed where the
     * config gives the login screen a back button.
     */
    @Override
    public boolean onBackPress() {
        if (!mShowing) {
            return false;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (AppConfig.instance().login.showConnectScreenBackBtn) {
            hideModal();
        }
        return true;
    }

    /**
     * While it shows it loads the URLs it is handed; else it opens on a login or sign-up URL for a
     * logged-out user.
     */
    @Override
    public boolean handleCanLoadUrl(String url, TUrlNavigation navigationType, Fragment parentFrag) {
        if (mRoot == null) {
            return false;
        }
        if (mShowing) {
            mWebView.loadUrl(url);
            return true;
        }
        if (MLogin.instance().isConnectUrl(url) && !HUser.instance().isLoggedIn()) {
            showModal(MLogin.instance().isLoginUrl(url) ? 0 : 1, url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStartedLoading(ISlideWebView webView, String url, UrlNavigation urlNav, Fragment parentFrag) {
        if (webView == mWebView && urlNav != null && urlNav.canInjectCodeOnPageStart()) {
            injectFormSubmitListener(url);
        }
    }

    @Override
    public void onPageFinishedLoading(ISlideWebView webView, String url, UrlNavigation urlNav, Fragment parentFrag) {
        if (webView != mWebView) {
            return;
        }
        mReady = true;
        if (MLogin.instance().isLoginCompleteUrl(url)) {
            onSuccessfulConnect();
        } else if (urlNav != null && urlNav.canInjectCodeOnPageFinished()) {
            injectFormSubmitListener(url);
        }
    }

    /** The modal reads nothing of the pages' HTML. */
    @Override
    public void onHTMLObtained(ISlideWebView webView, String html, Fragment parentFrag) {
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {
        if (isLoggedIn) {
            hideModal();
        }
    }

    /**
     * The id given on the form logs the user in; with the site's plugin, the site is asked too.
     */
    private void onSuccessfulConnect() {
        HUser user = HUser.instance();
        if (UString.stringExists(user.tmpUserId)) {
            user.setUserId(mActivity, user.tmpUserId);
            user.tmpUserId = null;
            MLogin.instance().onUserManuallyLoggedIn();
        }
        if (AppConfig.instance().general.isMlPluginAvailable) {
            MLogin.instance().checkLoginStateIfNotAlreadyChecking();
        }
        hideModal();
    }

    private void injectFormSubmitListener(String url) {
        ConfLogin confLogin = AppConfig.instance().login;
        String inputId = MLogin.instance().isLoginUrl(url) ? confLogin.loginFormInputId
                : MLogin.instance().isRegisterUrl(url) ? confLogin.signUpFormInputId : null;
        if (UString.stringExists(inputId)) {
            HCodeInjecting.instance().injectRawJS(mWebView, "var userId = document.getElementById('" + inputId + "').value;"
                    + FormSubmitSlideBridge.NAME + ".onLoginFormSubmitted(userId);});");
        }
    }
}
