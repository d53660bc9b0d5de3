/*
 * The host of the tab content fragments. Beyond the splash and web view callbacks, it hears page
 * progress, full-screen changes and scrolling from pages, and it supplies URL navigation, file
 * downloads and each tab's URL.
 */
package com.landaria.ui.fragments.interfaces;

import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.download.FileDownloader;

/**
 * The screen that holds tab content fragments.
 */
public interface IMainCommunicator extends ISplashscreenCommunicator {
    /**
     * conf is null for a page that belongs to no tab.
     */
    void onTabContentProgress(FTabBase content, String url, ConfTabItem conf, int progress);

    /** A page's video entered or left full screen. */
    void onToggleFullScreen(boolean isFullScreen);

    void onFullscreenToggled(boolean enterFullscreen);

    UrlNavigation getUrlNav();

    FileDownloader getFileDownloader();

    void onWebViewVerticalScrolled(int scrollDeltaY);

    void onWebViewStoppedScrolling();

    String getUrlForTabType(TTabItems tabType);

    void openUrlFromPush(String url);
}
