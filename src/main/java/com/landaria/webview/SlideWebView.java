/*
 * Configures a WebView with JavaScript, DOM storage, a page client, the listener's downloader and
 * a form-submit bridge, then forwards its load progress, full-screen video and scrolling to an
 * IMainCommunicator. setup has to run before the listener gets any events, because until then
 * mListener is null and no chrome client is set. Full-screen video is added on top of the
 * activity's content root and removed when the page leaves full screen. Each vertical scroll
 * change is reported at once, and a stop signal follows after a quiet period.
 */
package com.landaria.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaria.config.entities.ConfTabItem;
import com.landaria.loginregister.FormSubmitSlideBridge;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.webview.interfaces.ISlideWebView;

/**
 * The app's web view: it reports its pages, progress, scrolling and full-screen video to its
 * screen.
 */
public class SlideWebView extends WebView implements ISlideWebView {
    /**
     * Quiet time after the last vertical scroll change before the stop signal fires; each new
     * change restarts the wait.
     */
    private static final int STOPPED_SCROLLING_DELAY_MS = 200;

    private IMainCommunicator mListener;
    private View mCustomView;

    private final Runnable mStoppedScrolling = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onWebViewStoppedScrolling();
            }
        }
    };

    public SlideWebView(Context context) {
        super(context);
    }

    public SlideWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param content the tab content the progress is reported for (null outside the tabs)
     * @param conf    its tab item (null outside the tabs: an empty one is reported)
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setup(final IMainCommunicator listener, Fragment parentFrag, final FTabBase content,
                      ConfTabItem conf, WebViewClient client) {
        mListener = listener;
        // Outside the tabs an empty item is created and validated, so progress reports never carry
        // a null tab item.
        final ConfTabItem tabItem = conf != null ? conf : new ConfTabItem();
        if (conf == null) {
            tabItem.validateFields();
        }
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Without a client passed in, a SlideWebviewClient on the same listener and fragment
        // handles links and page events.
        setWebViewClient(client != null ? client : new SlideWebviewClient(listener, parentFrag));
        // setup dereferences the listener here, so it must not be null.
        setDownloadListener(listener.getFileDownloader());
        addJavascriptInterface(new FormSubmitSlideBridge(), FormSubmitSlideBridge.NAME);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onTabContentProgress(content, view.getUrl(), tabItem, newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Kept so that onHideCustomView removes this same view instance.
                mCustomView = view;
                contentRoot().addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onToggleFullScreen(true);
                listener.onFullscreenToggled(true);
            }

            @Override
            public void onHideCustomView() {
                // Guarded so that a hide without an earlier show only switches full screen off.
                if (mCustomView != null) {
                    contentRoot().removeView(mCustomView);
                    mCustomView = null;
                }
                listener.onToggleFullScreen(false);
                listener.onFullscreenToggled(false);
            }
        });
    }

    private ViewGroup contentRoot() {
        // The view's context must be an Activity, or this cast throws.
        return (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Horizontal-only scrolls are ignored. For example, t going from 120 to 150 reports +30.
        // Removing the pending runnable and posting it again makes the stop fire 200 ms after the
        // last change.
        if (mListener != null && t != oldt) {
            mListener.onWebViewVerticalScrolled(t - oldt);
            removeCallbacks(mStoppedScrolling);
            postDelayed(mStoppedScrolling, STOPPED_SCROLLING_DELAY_MS);
        }
    }
}
