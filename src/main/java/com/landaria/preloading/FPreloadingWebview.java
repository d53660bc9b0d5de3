/*
 * A fragment that, once its view is created, queues the URLs of the config's tabs marked for
 * preload. It loads them one at a time in a plain WebView, which it returns as its view. Each
 * finished page starts the next load. When the queue is empty it marks the checklist key done at
 * 100 and passes the progress that the checklist returns to the splash screen. initialSetup
 * inflates the stub and adds the fragment into it, after handing it the checklist and the splash
 * screen through its fields.
 */
package com.landaria.preloading;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaria.caching.checklist.Checklist;
import com.landaria.caching.checklist.TChecklistState;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.fragments.FSplashscreen;

import java.util.ArrayDeque;

/**
 * An unseen web view that loads the preloaded tabs' pages one after another, so that they are in
 * the web views' cache; then the checklist's "Preloading" key is done.
 */
public class FPreloadingWebview extends Fragment {
    private static final String CHECKLIST_KEY = "Preloading";

    private final ArrayDeque<String> mUrls = new ArrayDeque<>();
    private Checklist mChecklist;
    private FSplashscreen mSplashscreen;
    private WebView mWebView;

    public static void initialSetup(FragmentManager fm, ViewStub stub, Checklist checklist, FSplashscreen splashscreen) {
        View container = stub.inflate();
        FPreloadingWebview fragment = new FPreloadingWebview();
        fragment.mChecklist = checklist;
        fragment.mSplashscreen = splashscreen;
        // commit runs later, so onCreateView, and with it the reading of AppConfig, happens after
        // this method returns.
        fm.beginTransaction().add(container.getId(), fragment).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        for (ConfTabItem item : AppConfig.instance().tab.items) {
            // Tabs not marked for preload and tabs with an empty URL are skipped.
            if (item.preload && !item.url.isEmpty()) {
                mUrls.add(item.url);
            }
        }
        mWebView = new WebView(getActivity());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Finishing a page advances the queue, so the pages load strictly in tab order.
                loadNext();
            }
        });
        // With nothing queued this marks the checklist done at once, during view creation.
        loadNext();
        return mWebView;
    }

    private void loadNext() {
        if (!mUrls.isEmpty()) {
            mWebView.loadUrl(mUrls.poll());
        } else if (mChecklist != null) {
            // With no checklist the empty queue just stops and no progress is reported.
            int progress = mChecklist.set(CHECKLIST_KEY, TChecklistState.DONE_SUCCESS, 100);
            if (mSplashscreen != null) {
                mSplashscreen.setProgress(progress);
            }
        }
    }
}
