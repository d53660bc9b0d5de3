/*
 * The web page fragment of the link screen. It reads its URL from its arguments at creation and
 * always loads it once the view exists. It then builds a footer whose click listeners come from
 * the host activity, which must implement ILinkCommunicator. The remaining methods expose the
 * WebView's history and navigation and let the host enable the footer's browser buttons and show
 * or hide the footer. Because getConfTabItem returns null, no tab item is tied to this page.
 */
package com.landaria.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.activities.base.ALinksBase;
import com.landaria.ui.fragments.interfaces.ILinkCommunicator;

/**
 * The web page of the link screen, with its footer: back, the browser's back and forward, share.
 * Its arguments are the link screen's intent extras.
 */
public class FLinkWebview extends FWebViewAbstract {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read before the base onCreateView, which loads mUrl because mStartLoadingOnInit
        // is set here; with no arguments the URL is null.
        mUrl = getArguments() != null ? getArguments().getString(ALinksBase.BUNDLE_URL) : null;
        mStartLoadingOnInit = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // This throws ClassCastException unless the host activity implements ILinkCommunicator.
        ILinkCommunicator screen = (ILinkCommunicator) getActivity();
        // With an empty bundle, the reads below give null and false instead of failing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        footer.setVisibility(View.VISIBLE);
        footer.hasBackBtn(screen.getFooterBackClickListener(), args.getString(ALinksBase.BUNDLE_ROOT_LABEL));
        footer.hasBrowserNav(screen.getFooterBrowserBackClickListener(), screen.getFooterBrowserFwClickListener());
        // Share shows only when neither flag is set; a missing flag reads as false, so share is
        // shown by default.
        if (!args.getBoolean(ALinksBase.BUNDLE_FORCE_INHIBIT_SHARE_ON_ALL)
                && !args.getBoolean(ALinksBase.BUNDLE_FORCE_INHIBIT_SHARE_ON_FIRST)) {
            footer.hasShareBtn(screen.getFooterShareClickListener());
        }
        // Both browser buttons start disabled before any page has loaded; setBrowserBackBtnState
        // and setBrowserFwBtnState change them later.
        setBrowserBackBtnState(false);
        setBrowserFwBtnState(false);
        return view;
    }

    /** A link's page is no tab's. */
    @Override
    protected ConfTabItem getConfTabItem() {
        return null;
    }

    public WebBackForwardList getWebBackForwardList() {
        // WebView returns a copy of its history, so each call, including each getHistorySize call,
        // makes a new one.
        return mWebView.copyBackForwardList();
    }

    public int getHistorySize() {
        return getWebBackForwardList().getSize();
    }

    public void goBackOrForwardWebViewHistory(int steps) {
        // Negative steps go back and positive steps go forward through the WebView's history.
        mWebView.goBackOrForward(steps);
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void goForward() {
        mWebView.goForward();
    }

    /**
     * footer is assigned only in onCreateView, so every footer setter needs the view to exist
     * first.
     */
    public void setBrowserBackBtnState(boolean enabled) {
        footer.setBrowserBackState(enabled);
    }

    public void setBrowserFwBtnState(boolean enabled) {
        footer.setBrowserFwState(enabled);
    }

    public void setFooterVisibility(boolean visible) {
        footer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFooterVisibilityBrowserNavigationButtons(boolean visible) {
        footer.setVisibilityBrowserNavigationButtons(visible);
    }
}
