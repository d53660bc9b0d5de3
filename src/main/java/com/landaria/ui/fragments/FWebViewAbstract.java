/*
 * The base of the app's web page fragments. onCreateView inflates the page, footer and unavailable
 * placeholder, and sets up the SlideWebView with a client that shows the placeholder on load
 * errors. It then loads a queued URL or, if asked, mUrl. startUrlLoading may be called before the
 * view exists: the URL is kept and loaded once the view is made. Loading checks the network first;
 * offline, it shows the placeholder and reports the reason to activityListener. Back presses step
 * through the WebView's history, and tab changes pause or resume the WebView.
 */
package com.landaria.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.landaria.R;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.customviews.AppFooter;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.utils.UNetwork;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.SlideWebView;
import com.landaria.webview.SlideWebviewClient;

/**
 * A web page of the app. Offline, or when the page fails, the page-unavailable placeholder shows
 * instead.
 */
public abstract class FWebViewAbstract extends FTabBase {
    protected SlideWebView mWebView;
    protected AppFooter footer;
    private View page_unavailable;
    protected String mUrl;
    protected boolean mStartLoadingOnInit = false;
    private String mPendingUrl;

    /** The tab item the page's progress is reported for; null when the page is no tab's. */
    protected abstract ConfTabItem getConfTabItem();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frag_content_view = inflater.inflate(R.layout.f_webview, container, false);
        mWebView = (SlideWebView) frag_content_view.findViewById(R.id.webview);
        footer = (AppFooter) frag_content_view.findViewById(R.id.app_footer);
        page_unavailable = frag_content_view.findViewById(R.id.page_unavailable_placeholder);

        // getConfTabItem is called here, so a subclass must have its item ready before its view is
        // created.
        mWebView.setup(activityListener, this, this, getConfTabItem(), new SlideWebviewClient(activityListener, this) {
            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Super runs first so the client's own error handling still happens before the
                // placeholder shows.
                showPageUnavailable(IUrlNavigation.AvailabilityStatus.UNAVAILABLE_ERROR);
            }
        });

        // A URL queued while there was no view wins over mUrl; with neither, nothing loads until
        // startUrlLoading is called.
        if (mPendingUrl != null) {
            startUrlLoading(mPendingUrl);
        } else if (mStartLoadingOnInit) {
            startUrlLoading();
        }
        return frag_content_view;
    }

    @Override
    public void shouldStartUrlLoadingOnInit() {
        mStartLoadingOnInit = true;
    }

    @Override
    public void startUrlLoading() {
        startUrlLoading(mUrl);
    }

    public void startUrlLoading(String url) {
        // Before onCreateView the URL is only queued; a second early call replaces it, so only the
        // last URL loads.
        if (mWebView == null) {
            mPendingUrl = url;
            return;
        }
        mPendingUrl = null;
        // Hides a placeholder left by an earlier failure before this attempt.
        hidePageUnavailable();
        if (UNetwork.isNetworkAvailable(getActivity())) {
            mWebView.loadUrl(url);
        } else {
            showPageUnavailable(IUrlNavigation.AvailabilityStatus.UNAVAILABLE_NO_NETWORK);
        }
    }

    /** The URL the page was made for. */
    public String getUrlForTab() {
        return mUrl;
    }

    @Nullable
    @Override
    public String getUrlForWebView() {
        // Null before the view exists; otherwise it is the page actually shown, which can differ
        // from getUrlForTab after navigation.
        return mWebView != null ? mWebView.getUrl() : null;
    }

    @Override
    public boolean onBackPress() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // With no WebView history left, the decision falls to the base class.
        return super.onBackPress();
    }

    public void hidePageUnavailable() {
        if (page_unavailable != null) {
            page_unavailable.setVisibility(View.GONE);
        }
    }

    private void showPageUnavailable(IUrlNavigation.AvailabilityStatus status) {
        // page_unavailable is assigned in onCreateView; both callers run only once mWebView
        // exists, so it is set by then.
        page_unavailable.setVisibility(View.VISIBLE);
        activityListener.pageUnavailablePlaceholderDisplayed(status);
    }

    @Override
    public void onNewTabContentSelected(Fragment curVisibleTabContentFrag) {
        if (mWebView != null) {
            // Only the fragment now shown keeps its WebView running; every other WebView is
            // paused.
            if (curVisibleTabContentFrag == this) {
                mWebView.onResume();
            } else {
                mWebView.onPause();
            }
        }
    }
}
