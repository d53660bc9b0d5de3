package com.landaria.webview;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaria.analytics.HAnalytics;
import com.landaria.config.entities.AppConfig;
import com.landaria.loginregister.MLogin;
import com.landaria.redirect.IRedirect;
import com.landaria.redirect.TRedirect;
import com.landaria.redirect.TRedirectKey;
import com.landaria.share.HShare;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;
import com.landaria.webview.interfaces.ISlideWebView;

import java.util.Collections;

/**
 * Reports a web view's pages to its screen, and decides where each link goes: share links to their
 * app, another tab's URL to that tab, external links to the browser when allowed, the rest to the
 * screen (canLoadUrl) and the navigation config.
 */
public class SlideWebviewClient extends WebViewClient {
    /** The login state that the web views last knew; while logged out, finished site pages are checked. */
    private static boolean sLastLoginState = false;

    private final ISplashscreenCommunicator mListener;
    private final Fragment mParentFrag;

    public SlideWebviewClient(ISplashscreenCommunicator listener, Fragment parentFrag) {
        mListener = listener;
        mParentFrag = parentFrag;
    }

    public static void setLastLoginState(boolean isLoggedIn) {
        sLastLoginState = isLoggedIn;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return overrideUrlLoading(view, url, false);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return overrideUrlLoading(view, request.getUrl().toString(), request.isRedirect());
    }

    private boolean overrideUrlLoading(WebView view, String url, boolean isRedirect) {
        if (HShare.handleShareUrl(view.getContext(), mListener, url)) {
            return true;
        }
        if (mListener.isUrlInAnotherTab(url)) {
            return true;
        }
        boolean isInternal = UrlNavigation.isInternalUri(Uri.parse(url));
        TUrlNavigation navigation = isInternal ? TUrlNavigation.INTERNAL : TUrlNavigation.EXTERNAL;
        // a page of the tabs that the site sends off-site opens in a screen of its own
        if (isRedirect && !isInternal && mListener instanceof IRedirect) {
            ((IRedirect) mListener).onRedirectRequired(TRedirect.URL, Collections.singletonMap(TRedirectKey.URL.key, url));
            return true;
        }
        if (!isInternal && mListener.isExternalBrowserUrlOpeningAllowed(url)) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (ActivityNotFoundException e) {
                // no app for it: it stays in the app
            }
        }
        if (mListener.canLoadUrl(url, navigation, mParentFrag)) {
            return false;
        }
        // the screen has opened it elsewhere (a new screen, the login modal)
        if (mListener.isLoginModalShowing() || AppConfig.instance().navigation.isOpenLinkInNewScreen(isInternal)) {
            return true;
        }
        mListener.loadingUrl(url, navigation, mParentFrag);
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mListener.onPageStartedLoading((ISlideWebView) view, url, mParentFrag);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        final ISlideWebView webView = (ISlideWebView) view;
        view.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String html) {
                mListener.onHTMLObtained(webView, html, mParentFrag);
            }
        });
        mListener.onPageFinishedLoading(webView, url, mParentFrag);
        HAnalytics.instance().trackPageOpen(url);

        if (mListener instanceof IRedirect && view.getOriginalUrl() != null) {
            ((IRedirect) mListener).onPageChanged(view.getOriginalUrl(), url);
        }
        if (!sLastLoginState && AppConfig.instance().general.isMlPluginAvailable
                && UrlNavigation.isInternalUri(Uri.parse(url))) {
            MLogin.instance().checkLoginStateIfNotAlreadyChecking();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        mListener.onReceivedError((ISlideWebView) view, errorCode, description, failingUrl, mParentFrag);
    }
}
