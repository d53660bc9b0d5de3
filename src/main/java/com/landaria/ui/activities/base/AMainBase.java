/*
 * Runs the main tabbed screen: it shows a splash fragment while tab pages and tab-bar icons load,
 * then hands control to the tab bar, the login and welcome modals and link screens. onCreate calls
 * init, which builds the URL navigation, the file downloader and a Checklist and shows the splash.
 * Once the splash view exists, continueSplashScreenCreate may first fetch a login identifier from
 * a server response header, and continueInit then fills the checklist, builds the tabs and may
 * finish at once. Tab fragments report load progress into the checklist, whose result drives the
 * splash progress bar until onInitialLoadingFinished removes the splash, shows modals, handles a
 * pending push and starts the remaining tabs. The static isFirstPreloading flag is shared by these
 * steps and decides whether the login URL or the tab URLs are preloaded first.
 */
package com.landaria.ui.activities.base;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;
import com.landaria.R;
import com.landaria.ads.HAds;
import com.landaria.cache.HRemoteImageCache;
import com.landaria.caching.checklist.Checklist;
import com.landaria.caching.checklist.IChecklistListener;
import com.landaria.caching.checklist.TChecklistState;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.MLogin;
import com.landaria.preloading.FPreloadingWebview;
import com.landaria.push.HPush;
import com.landaria.redirect.IRedirect;
import com.landaria.redirect.TRedirect;
import com.landaria.redirect.TRedirectKey;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.fragments.FAlertsPushes;
import com.landaria.ui.fragments.FSplashscreen;
import com.landaria.ui.fragments.FTabAlerts;
import com.landaria.ui.fragments.FTabWebview;
import com.landaria.ui.fragments.FWebViewAbstract;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.ui.fragments.interfaces.ICreateViewFragmentListener;
import com.landaria.ui.fragments.interfaces.ILinkCommunicator;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;
import com.landaria.ui.tabbar.HTabs;
import com.landaria.ui.tabbar.ITabBarListener;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.utils.UDebug;
import com.landaria.utils.UMisc;
import com.landaria.utils.UNetwork;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.utils.UViews;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.SlideWebviewClient;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.UrlNavigation;
import com.landaria.webview.cookies.HCookies;
import com.landaria.webview.download.FileDownloader;
import com.landaria.webview.interfaces.ISlideWebView;
import com.landaria.welcome_screen.MWelcomeScreen;
import com.landaria.ws.utils.UPersistent;
import com.squareup.picasso.Target;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Main Activity.
 */
public abstract class AMainBase extends ABase
        implements ISplashscreenCommunicator, IMainCommunicator, ITabBarListener,
        IRedirect, ILinkCommunicator, ICreateViewFragmentListener, IChecklistListener {
    /**
     * Log tag for every Log call in this class.
     */
    private static final String TAG = UString.makeTag(AMainBase.class);
    /**
     * Request code for ALink screens started from openUrlInNewScreen; onActivityResult reacts only
     * to this code together with RESULT_OK.
     */
    private static final int ACTIVITY_RESULT_LOGIN_CODE = 8989;
    /**
     * Static, so it outlives a recreated activity in the same process. While true, and
     * login-on-start is enabled without the connect-screen back button, only the login URL is
     * preloaded and tab loading waits. It is cleared by a persisted login in continueInit, by a
     * logged-in header response and by onLoginStateChanged.
     */
    private static boolean isFirstPreloading = true;
    private final int REMOTE_DOWNLOAD_SUCCESS_SET_FLAG_MS = 3000;
    /**
     * Holds the splash fragment; made visible in showSplashscreen and gone in releaseSplashscreen.
     */
    private FrameLayout frag_container;
    /**
     * Non-null only between showSplashscreen and releaseSplashscreen, so openUrlInNewScreen treats
     * a non-null value as "initial loading not finished yet".
     */
    private FSplashscreen mFragSplashscreen;
    private FileDownloader mFileDownloader;
    /**
     * Keys (tab URLs, the login URL, icon URLs) whose states feed the splash progress, since each
     * set call returns the value passed to setProgress. It is nulled in onDestroy, which is why
     * the late callbacks check it for null.
     */
    private Checklist mChecklist;
    private int TabbarHeight;
    /**
     * One slot per tab, indexed by TTabItems.position and filled by setTabContentForTabType; slots
     * for tabs that were never configured stay null.
     */
    private FTabBase[] mTabContents = new FTabBase[5];
    private UrlNavigation mUrlNav;
    private HTabs mTabs;
    /**
     * Overlay shown while a share is running; isShareUndergoing reads its visibility.
     */
    private View share_overlay;
    private Handler mShareOverlayHandler = new Handler();
    /**
     * Posted 3500 ms after a share starts to hide the overlay, and removed early when a share
     * fails.
     */
    private Runnable mShareOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            if(share_overlay != null) {
                share_overlay.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Strong references to icon download targets; Picasso keeps only weak references to a Target,
     * so without this list a pending download's callback could be lost before it reports to the
     * checklist.
     */
    private ArrayList<Target> mTargets;



    @Override
    protected boolean supportsLoginModal() {
        return true;
    }

    @Override
    protected boolean supportsWelcomeScreenModal() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up the overlay and splash
        // container views.
        setContentView(R.layout.a_main);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tabs are built later, in continueInit, so a resume during the splash finds mTabs
        // still null.
        if (mTabs != null) {
            mTabs.fullyShowTabBarOnScroll(false);
            mTabs.contentViewChanged(true);
        }
        super.showRaterDialogIfPossible();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // With the checklist gone, icon callbacks arriving after destruction skip their progress
        // updates.
        mChecklist = null;
        if(mTargets != null) {
            // Dropping the targets lets pending icon downloads be collected along with the
            // activity.
            mTargets.clear();
            mTargets = null;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification tap while the activity is alive either opens the pushed URL or, with no
        // URL, jumps to the alerts tab; onInitialLoadingFinished handles the same extras for a
        // fresh launch.
        if (intent.hasExtra(HPush.EXTRA_FROM_NOTIFICATION)) {
            if (intent.hasExtra(HPush.EXTRA_LAUNCH_URL)) {
                openUrlFromPush(intent.getStringExtra(HPush.EXTRA_LAUNCH_URL));
            } else {
                mTabs.jumpToAlertsTab();
            }
        }
    }

    @Override
    public void onBackPressed() {
        //Pass to modal first. closes if active
        if (welcomeScreenModal.onBackPressed(this)) {
            return;
        }
        if (loginModal.onBackPress()) {
            return;
        }
        //Pass to to the tab fragment
        FTabBase tab = null;
        // The tabs may not exist yet during the splash, so every part of the lookup is guarded.
        if (mTabContents != null && mTabs != null && mTabs.getCurrentSelectedTab() != null) {
            tab = mTabContents[mTabs.getCurrentSelectedTab().position];
        }
        if (tab != null && tab.onBackPress()) {
            return;
        }
        //Pass to mTabs
        if (mTabs != null) {
            if (mTabs.onBackPress()) {
                return;
            }
            if (mTabs.getCurrentSelectedTab() != TTabItems.FIRST) {
                mTabs.jumpToFirstTab();
                return;
            }
        }
        //Do normal behavior
        super.onBackPressed();
    }

    @Override
    public void onChecklistCompleted() {
    }

    //  ██████╗ ███████╗████████╗████████╗███████╗██████╗ ███████╗
    // ██╔════╝ ██╔════╝╚══██╔══╝╚══██╔══╝██╔════╝██╔══██╗██╔════╝
    // ██║  ███╗█████╗     ██║      ██║   █████╗  ██████╔╝███████╗
    // ██║   ██║██╔══╝     ██║      ██║   ██╔══╝  ██╔══██╗╚════██║
    // ╚██████╔╝███████╗   ██║      ██║   ███████╗██║  ██║███████║
    // ╚═════╝ ╚══════╝   ╚═╝      ╚═╝   ╚══════╝╚═╝  ╚═╝╚══════╝
    //

    @Override
    public UrlNavigation getUrlNav() {
        return mUrlNav;
    }

    @Override
    public FileDownloader getFileDownloader() {
        return mFileDownloader;
    }

    @Override
    public void openUrlFromPush(String url) {
        // The URL's scheme and host decide whether it opens as an internal or an external link.
        Uri uri = Uri.parse(url);
        boolean is_internal_url = UrlNavigation.isInternalUri(uri);
        openUrlInNewScreen(url, is_internal_url ? TUrlNavigation.INTERNAL : TUrlNavigation.EXTERNAL);
    }

    @Override
    public void onFullscreenToggled(final boolean enterFullscreen) {
        if (mTabs != null) {
            mTabs.onFullscreenToggled(enterFullscreen);
        }
    }

    // WELCOME SCREEN

    //Get called from welcome screen modal when confirm btn clicked
    @Override
    public void onConfirmButtonClicked() {
        welcomeScreenModal.hideModal();
    }


    // SLIDE WEBVIEW INTERFACE

    @Override
    public boolean canDisplayProgressBar() {
        return true;
    }

    @Override
    public void onProgressBarFinished() {
        // The end of the web view progress bar counts as the end of initial loading.
        onInitialLoadingFinished();
    }


    // SPLASHSCREEN INTERFACE


    @Override
    public void onCreateViewFragmentComplete() {
        // Continues setup only once the splash fragment's view exists, so later setProgress and
        // finishLoadingImmediately calls have a view to work on.
        continueSplashScreenCreate();
    }

    @Override
    public void onConfigSingletonSetupFinished(boolean success) {
    }

    @Override
    public void onSplashscreenFlowFinished() {

    }


    @Override
    public boolean canLoadSingleton() {
        // Returning false here tells the splash fragment not to load the config singleton itself.
        return false;
    }


    // ████████╗ █████╗ ██████╗ ██████╗  █████╗ ██████╗
    // ╚══██╔══╝██╔══██╗██╔══██╗██╔══██╗██╔══██╗██╔══██╗
    //    ██║   ███████║██████╔╝██████╔╝███████║██████╔╝
    //    ██║   ██╔══██║██╔══██╗██╔══██╗██╔══██║██╔══██╗
    //    ██║   ██║  ██║██████╔╝██████╔╝██║  ██║██║  ██║
    //    ╚═╝   ╚═╝  ╚═╝╚═════╝ ╚═════╝ ╚═╝  ╚═╝╚═╝  ╚═╝
    //
    @Override
    public void onWebViewVerticalScrolled(int dy) {
        if (mTabs != null) {
            mTabs.onWebViewVerticalScrolled(dy);
        }
    }

    @Override
    public void onWebViewStoppedScrolling() {
        if (mTabs != null) {
            mTabs.onWebViewStoppedScrolling();
        }
    }



    // ████████╗ █████╗ ██████╗  ██████╗ ███████╗███╗   ███╗███████╗███████╗███████╗
    // ╚══██╔══╝██╔══██╗██╔══██╗██╔════╝ ██╔════╝████╗ ████║██╔════╝██╔════╝██╔════╝
    //    ██║   ███████║██████╔╝██║  ███╗███████╗██╔████╔██║█████╗  ███████╗███████╗
    //    ██║   ██╔══██║██╔══██╗██║   ██║╚════██║██║╚██╔╝██║██╔══╝  ╚════██║╚════██║
    //    ██║   ██║  ██║██║  ██║╚██████╔╝███████║██║ ╚═╝ ██║███████╗███████║███████║
    //    ╚═╝   ╚═╝  ╚═╝╚═╝  ╚═╝ ╚═════╝ ╚══════╝╚═╝     ╚═╝╚══════╝╚══════╝╚══════╝
    //
    @Override
    public String getUrlForTabType(TTabItems tabType) {
        // Returns an empty string instead of null before the tabs exist, so onPageChanged can call
        // equals on the result without a null check.
        return (mTabs != null ? mTabs.getUrlForTabType(tabType) : "");
    }

    @Override
    public void onTabContentProgress(FTabBase tabContent, String url, ConfTabItem item, int progress) {
        // Maps a fragment's progress report onto the checklist key that addWebsitesToChecklist
        // registered. If the tab has a URL pattern and the reported URL matches it, progress is
        // stored under item.url, which covers redirected variants of the tab page; otherwise only
        // an exact URL already in the checklist is updated. For example, a report of 40 for a
        // matching redirected URL sets item.url to PROCESSING at 40, and the splash shows the
        // overall value that set returns.
        UDebug.log("onTabcontentProgress :: " + progress + " | " + url);
        if(mChecklist != null && mFragSplashscreen != null && UString.stringExists(url)) {
            if (!item.urlRegexPattern.pattern().isEmpty() && item.urlRegexPattern.matcher(url).matches()) {
                mFragSplashscreen.setProgress(mChecklist.set(item.url, TChecklistState.PROCESSING, progress));
            } else if(mChecklist.contains(url)) {
                mFragSplashscreen.setProgress(mChecklist.set(url, TChecklistState.PROCESSING, progress));
            }
        }
    }

    @Override
    public void onToggleFullScreen(boolean fullscreen) {
        // Fullscreen hides the tab bar only when the config shows a tab menu at all.
        if (mTabs != null && AppConfig.instance().tab.showTabMenu) {
            mTabs.setTabBarVisibility(!fullscreen);
        }
    }

    @Override
    public void setTabContentForTabType(TTabItems tabType, ConfTabItem item, boolean singleContent) {
        // The five numbered tab types get a web view fragment and ALERTS gets the alerts list; any
        // other type leaves frag null and nothing is stored.
        if(tabType == null)
            return;

        FTabBase frag = null;

        switch (tabType) {
            case FIRST:
            case SECOND:
            case THIRD:
            case FOURTH:
            case FIFTH:
                frag = new FTabWebview(tabType, item);
                break;
            case ALERTS:
                frag = new FTabAlerts(tabType);
                break;
        }

        if(frag != null) {
            // Same gate as in onInitialLoadingFinished: loading starts at creation unless the
            // login page is being preloaded first, in which case onLoginStateChanged starts the
            // tabs after login.
            if(!isFirstPreloading || AppConfig.instance().login.showConnectScreenBackBtn || !AppConfig.instance().login.isEnabled || !AppConfig.instance().login.showLoginOnStart ) {
                // Only the first tab and tabs marked for preloading load now; the rest start in
                // onInitialLoadingFinished.
                if (tabType != TTabItems.ALERTS && (item.preload || TTabItems.FIRST == tabType)) {
                    frag.shouldStartUrlLoadingOnInit();
                }
            }


            // Stored before the commit, so the slot is filled even if the commit below throws.
            mTabContents[tabType.position] = frag;
            try {
                // commit throws IllegalStateException once the activity state is saved or the
                // activity is gone; the exception is logged and the fragment stays in the array
                // without being shown.
                getFragmentManager().beginTransaction().replace(tabType.tabContentFrameLayoutId, frag).commit();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Probably Activity has been destroyed :: " + e.getMessage());
            }
        }
    }

    @Override
    public void onTabSelected(TTabItems tabType) {
        // Every tab fragment is told which tab became active, then a web view tab may reload its
        // own page. The reload happens only when links are not opened in new screens and the web
        // view has moved away from the tab's page: with a pattern, when its current URL no longer
        // matches; without one, when it differs from the tab URL. A null web view URL, meaning
        // nothing has loaded, never triggers a reload.
        if(mTabContents != null && mTabContents.length > 0) {
            FTabBase tabContent = mTabContents[tabType.position];
            for (FTabBase frag : mTabContents) {
                if (frag != null) {
                    frag.onNewTabContentSelected(tabContent);
                }
            }
            if (tabContent instanceof FWebViewAbstract) {
                FWebViewAbstract tabWebView = (FWebViewAbstract) tabContent;
                String tab_url = tabWebView.getUrlForTab();
                boolean is_internal_url = UrlNavigation.isInternalUri(Uri.parse(tab_url));
                if (!AppConfig.instance().navigation.isOpenLinkInNewScreen(is_internal_url)) {
                    String webview_url = tabWebView.getUrlForWebView();
                    // The tab's config entry is looked up by the tab's position.
                    Pattern regex = AppConfig.instance().tab.items.get(tabType.position).urlRegexPattern;
                    if (webview_url != null) {
                        if (!regex.pattern().isEmpty()) {
                            if (!regex.matcher(webview_url).matches()) {
                                tabWebView.startUrlLoading();
                            }
                        } else {
                            if (!webview_url.equals(tab_url)) {
                                tabWebView.startUrlLoading();
                            }
                        }
                    }
                }
            }
        }

        if (tabType.equals(TTabItems.ALERTS)) {
            // Selecting alerts clears the OneSignal notifications from the system tray and
            // refreshes the alert list found by its fragment tag.
            OneSignal.clearOneSignalNotifications();
            FAlertsPushes frag = (FAlertsPushes) getFragmentManager().findFragmentByTag(FAlertsPushes.class.getSimpleName());
            frag.refreshPushList();
        }
    }

    @Override
    public void setStatusBarColorForTab(String hexColor) {
        this.setStatusBarColor(hexColor);
        // The status bar hidden by init becomes visible again as soon as a tab sets its color.
        super.setStatusBarVisibility(true);
    }

    @Override
    public void onTabBarStateChanged(int translationY, int height, int barHeight, int shadowHeight, boolean duration) {
        // Only the currently selected tab's fragment hears about tab bar movement.
        mTabContents[mTabs.getCurrentSelectedTab().position].onTabBarStateChanged(translationY, height, barHeight, shadowHeight, duration);
    }

    @Override
    public void onTabBarHeightChanged(int height) {
        // A zero or negative height is ignored; otherwise only the first alerts fragment gets the
        // bottom margin, and only once its view exists.
        if(height > 0) {
            for (int i = 0; i < mTabContents.length; i++) {
                if (mTabContents[i] instanceof FTabAlerts) {
                    FTabAlerts fragAlerts = (FTabAlerts) mTabContents[i];
                    if (fragAlerts.getView() != null) {
                        fragAlerts.setContentBottomMargin(height);
                    }
                    break;
                }
            }
        }
    }

    // █████╗ ██╗     ███████╗██████╗ ████████╗    ██╗     ██╗███╗   ██╗██╗  ██╗
    //  ██╔══██╗██║     ██╔════╝██╔══██╗╚══██╔══╝    ██║     ██║████╗  ██║██║ ██╔╝
    //  ███████║██║     █████╗  ██████╔╝   ██║       ██║     ██║██╔██╗ ██║█████╔╝
    //  ██╔══██║██║     ██╔══╝  ██╔══██╗   ██║       ██║     ██║██║╚██╗██║██╔═██╗
    //  ██║  ██║███████╗███████╗██║  ██║   ██║       ███████╗██║██║ ╚████║██║  ██╗
    //  ╚═╝  ╚═╝╚══════╝╚══════╝╚═╝  ╚═╝   ╚═╝       ╚══════╝╚═╝╚═╝  ╚═══╝╚═╝  ╚═╝
    //
    @Override
    public boolean canLoadUrl(String url, TUrlNavigation urlNavigationType, Fragment fragment) {
        // The login modal gets the first chance to handle the URL; otherwise, when the config
        // opens such links in a new screen, an ALink screen is started. This method returns false
        // on every path, so its effect comes only from these calls.
        boolean is_modal_activity = loginModal.handleCanLoadUrl(url, urlNavigationType, fragment);
        if (!is_modal_activity) {
           boolean is_internal_url = UrlNavigation.isInternalUri(Uri.parse(url));
            if (AppConfig.instance().navigation.isOpenLinkInNewScreen(is_internal_url)) {
                openUrlInNewScreen(url, urlNavigationType);
            }
        }
        return false;
    }
    @Override
    public void loadingUrl(String url, TUrlNavigation urlNavigationType, Fragment fragment) {

    }
    @Override
    public void onPageStartedLoading(ISlideWebView webview, String url, Fragment fragment)   {
        // Page start and finish events go to the login modal, which watches the login flow in any
        // web view.
        loginModal.onPageStartedLoading(webview, url, getUrlNav(), fragment);
    }
    @Override
    public void onPageFinishedLoading(ISlideWebView webview, String url, Fragment fragment) {
        loginModal.onPageFinishedLoading(webview, url, getUrlNav(), fragment);
    }

    @Override
    public void onPageChanged(String originalUrl, String redirectedUrl) {
        // For the selected tab the tab state reflects whether the redirected URL still matches the
        // tab URL on its path; a page change in any other web view sets the state to false.
        if (mTabs != null && mTabs.isInitialized()) {
            String currentTabOriginalUrl = getUrlForTabType(mTabs.getCurrentSelectedTab());
            if (currentTabOriginalUrl.equals(originalUrl)) {
                mTabs.changeTabState(UUrl.urlsMatchOnPath(currentTabOriginalUrl, redirectedUrl, true), originalUrl);
            } else {
                mTabs.changeTabState(false, originalUrl);
            }
        }
    }

    @Override
    public void onReceivedError(ISlideWebView webview, int errorCode, String description, String failingUrl, Fragment fragment) {

    }

    @Override
    public void pageUnavailablePlaceholderDisplayed(IUrlNavigation.AvailabilityStatus newStatus) {

    }
    @Override
    public boolean isExternalBrowserUrlOpeningAllowed(String urlBeingOpened) {
        // External URLs may leave for the browser only when the config does not keep external
        // links inside the app.
        return !AppConfig.instance().navigation.openExternalLinksInApp;
    }

    @Override
    public boolean isUrlInAnotherTab(String url) {
        // switchToTabWithUrl both checks for a tab with this URL and switches to it, so a true
        // result means the tab bar has already changed tab.
        return (url != null && !url.isEmpty() && mTabs != null && mTabs.switchToTabWithUrl(url));
    }

    // ██████╗ ███████╗██╗     ███████╗ █████╗ ███████╗
    // ██╔══██╗██╔════╝██║     ██╔════╝██╔══██╗██╔════╝
    // ██████╔╝█████╗  ██║     █████╗  ███████║███████╗
    // ██╔══██╗██╔══╝  ██║     ██╔══╝  ██╔══██║╚════██║
    // ██║  ██║███████╗███████╗███████╗██║  ██║███████║
    // ╚═╝  ╚═╝╚══════╝╚══════╝╚══════╝╚═╝  ╚═╝╚══════╝
    //
    @Override
    public String getHostOfLastInternalLink() {
        return null;
    }

    @Override
    public View.OnClickListener getFooterBackClickListener() {
        return mFooterBrowserBackClickListener;
    }

    /**
     * The footer back button only gives the login modal the chance to go back; if the modal does
     * not consume it, nothing else happens.
     */
    private View.OnClickListener mFooterBrowserBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(loginModal.onBackPress()) {
                return;
            }
        }
    };


    @Override
    public View.OnClickListener getFooterBrowserBackClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener getFooterBrowserFwClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener getFooterShareClickListener() {
        return null;
    }

    @Override
    public void onHTMLObtained(ISlideWebView webview, String html, Fragment fragment) {
        loginModal.onHTMLObtained(webview, html, fragment);
    }

    @Override
    public void onShareStarted(String url) {
        // The overlay hides itself 3500 ms after it is shown; a successful finish leaves that
        // timer running, so isShareUndergoing stays true for up to 3.5 seconds.
        if(share_overlay != null) {
            share_overlay.setVisibility(View.VISIBLE);
            mShareOverlayHandler.postDelayed(mShareOverlayRunnable, 3500);
        }
    }


    @Override
    public void onShareFinished(boolean isSuccess) {
        // Only a failed share cancels the pending hide and removes the overlay at once.
        if(!isSuccess && mShareOverlayHandler != null) {
            mShareOverlayHandler.removeCallbacks(mShareOverlayRunnable);
            if(share_overlay != null) {
                share_overlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isShareUndergoing() {
        return (share_overlay != null && share_overlay.getVisibility() == View.VISIBLE);
    }


    @Override
    public boolean isLoginModalShowing() {
        return loginModal.isShowing();
    }

    //
    // ███╗   ███╗██╗███████╗ ██████╗
    // ████╗ ████║██║██╔════╝██╔════╝
    // ██╔████╔██║██║███████╗██║
    // ██║╚██╔╝██║██║╚════██║██║
    // ██║ ╚═╝ ██║██║███████║╚██████╗
    // ╚═╝     ╚═╝╚═╝╚══════╝ ╚═════╝
    //
    @Override
    public void bringToForeground() {
    }

    @Override
    public void sendToBackground() {

    }



    //
    // ██████╗ ███████╗██████╗ ██╗██████╗ ███████╗ ██████╗████████╗
    // ██╔══██╗██╔════╝██╔══██╗██║██╔══██╗██╔════╝██╔════╝╚══██╔══╝
    // ██████╔╝█████╗  ██║  ██║██║██████╔╝█████╗  ██║        ██║
    // ██╔══██╗██╔══╝  ██║  ██║██║██╔══██╗██╔══╝  ██║        ██║
    // ██║  ██║███████╗██████╔╝██║██║  ██║███████╗╚██████╗   ██║
    // ╚═╝  ╚═╝╚══════╝╚═════╝ ╚═╝╚═╝  ╚═╝╚══════╝ ╚═════╝   ╚═╝
    //
    @Override
    public void onRedirectRequired(TRedirect type, @Nullable Map<String, String> options) {
        // Only URL redirects are handled, and each opens in a new screen as internal or external.
        // When the URL key is absent, the empty default string is still passed on, because only
        // null is filtered out.
        if (type != null) {
            switch(type) {
                case URL:
                    String url = "";
                    if(options.containsKey(TRedirectKey.URL.key)) {
                        url = options.get(TRedirectKey.URL.key);
                    }
                    if(url != null) {
                        boolean is_internal_url = UrlNavigation.isInternalUri(Uri.parse(url));
                        openUrlInNewScreen(url,
                                (is_internal_url) ? TUrlNavigation.INTERNAL : TUrlNavigation.EXTERNAL);
                    }
                    break;
            }
        }
    }





    // ██╗      ██████╗  ██████╗ ██╗███╗   ██╗
    // ██║     ██╔═══██╗██╔════╝ ██║████╗  ██║
    // ██║     ██║   ██║██║  ███╗██║██╔██╗ ██║
    // ██║     ██║   ██║██║   ██║██║██║╚██╗██║
    // ███████╗╚██████╔╝╚██████╔╝██║██║ ╚████║
    // ╚══════╝ ╚═════╝  ╚═════╝ ╚═╝╚═╝  ╚═══╝
    //
    @Override
    public void onLoginStateChanged(final boolean isLoggedIn) {
        // Cleared before the UI work is posted, so addWebsitesToChecklist in the runnable already
        // registers tab URLs instead of the login URL.
        isFirstPreloading = false;            //Set first preloading to false as login state changed has get called for the first time
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A throwaway WebView clears the shared web view cache, so pages load fresh for
                // the new login state.
                new WebView(AMainBase.this).clearCache(true);
                if(isLoggedIn) {
                    // On login a new checklist replaces the old one, and a new splash replaces any
                    // current one, so progress is counted only for the tabs loading now.
                    mChecklist = new Checklist();
                    mChecklist.setListener(AMainBase.this);
                    addWebsitesToChecklist();
                    releaseSplashscreen();
                    showSplashscreen();
                    loginModal.hideModal();
                    for(int i = 0; i < mTabContents.length; i++) {
                        FTabBase f = mTabContents[i];
                        // Slot 0 always reloads, together with every web view tab marked for
                        // preloading; the other tabs start from onInitialLoadingFinished.
                        if((f instanceof FTabWebview && ((FTabWebview) f).isTabPreload()) || i == 0) {
                            f.startUrlLoading();
                        }
                    }
                    // With nothing registered there is nothing to wait for, so initial loading
                    // ends at once.
                    if(mChecklist == null || mChecklist.getCount() == 0) {
                        onInitialLoadingFinished();
                    }
                } else {
                    // On logout the login modal opens on the login URL in mode 0, and every web
                    // view tab reloads in the logged-out state.
                    loginModal.showModal(0, AppConfig.instance().login.loginUrl);
                    for(int i = 0; i < mTabContents.length; i++) {
                        FTabBase f = mTabContents[i];
                        if(f instanceof FTabWebview) {
                            f.startUrlLoading();
                        }
                    }
                }
            }
        });
    }

    // ███████╗████████╗██╗  ██╗███████╗██████╗
    // ██╔════╝╚══██╔══╝██║  ██║██╔════╝██╔══██╗
    // █████╗     ██║   ███████║█████╗  ██████╔╝
    // ██╔══╝     ██║   ██╔══██║██╔══╝  ██╔══██╗
    // ███████╗   ██║   ██║  ██║███████╗██║  ██║
    // ╚══════╝   ╚═╝   ╚═╝  ╚═╝╚══════╝╚═╝  ╚═╝
    //



    private void init() {
        // The status bar stays hidden during the splash; setStatusBarColorForTab shows it again.
        super.setStatusBarVisibility(false);

        share_overlay = findViewById(R.id.share_overlay_content_view);

        frag_container = (FrameLayout) findViewById(R.id.splashscreen_frag_container);
        mUrlNav = new UrlNavigation(this);
        mFileDownloader = new FileDownloader(this);
        mChecklist = new Checklist();
        mChecklist.setListener(this);

        // Setup continues in onCreateViewFragmentComplete once the splash view is created.
        showSplashscreen();
    }




    private void continueSplashScreenCreate() {
        // The header request is made only when the plugin is enabled and a network is available;
        // in every other case setup continues right away.
        if (AppConfig.instance().general.isMlPluginAvailable && UNetwork.isNetworkAvailable(this))
        {
            getLoginDataFromHeaders(this);
        } else {
            continueInit();
        }
    }

    private void continueInit() {
        // A persisted login skips the first preloading
        if(UPersistent.getBoolean(getApplicationContext(), HUser.PERSIST_IS_LOGIN, false) ) {
            // A login persisted from an earlier session skips the login-first preloading.
            isFirstPreloading = false;
            HUser.instance().setMlPluginIdentifier(getApplicationContext(),"");
        }

        // Check connectivity
        if (UNetwork.isNetworkAvailable(this)) {
            setupChecklist();
        } else {
            mFragSplashscreen.finishLoadingImmediately();
        }

        // The tabs may already exist if openUrlInNewScreen built them before this point.
        if (mTabs == null) {
            setUpTabs();
        }

        boolean soloPageExist = true;
        ArrayList<ConfTabItem> tabs = AppConfig.instance().tab.items;
        // A single page means no tabs, or exactly one tab of the alerts type; for example, a
        // config with only an alerts tab has no web page to wait for.
        if(tabs.size() == 0 || (tabs.size() == 1 && ConfTabItem.JsonTabItemType.ALERTS.isType(tabs.get(0).tabType))) {
            soloPageExist = true;
        } else {
            soloPageExist = false;
        }

        // Initial loading ends here when there is no web page or nothing was registered; otherwise
        // it waits for the progress bar to finish.
        if(soloPageExist || mChecklist == null || mChecklist.getCount() == 0) {
            onInitialLoadingFinished();
        }
    }

    /**
     * Sends a GET to the configured server root with 4-second connect and read timeouts and the
     * HCookies cookie jar, then reads the ml_username response header. A failure, a non-success
     * status and a success each end in continueInitOnUiThread, so the splash continues whatever
     * the server does.
     */
    private void  getLoginDataFromHeaders(final Context context) {
        OkHttpClient.Builder builderClient = new OkHttpClient.Builder();
        builderClient.readTimeout(4000, TimeUnit.MILLISECONDS);
        builderClient.connectTimeout(4000, TimeUnit.MILLISECONDS);

        Request request = new Request.Builder()
                .url(AppConfig.instance().general.remoteServerRootURL)
                .get()
                .header("User-Agent", " Canvas-Android")
                .build();
        OkHttpClient client= builderClient.cookieJar(new HCookies()).build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                continueInitOnUiThread();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Closing releases only the body; the status and headers read below remain
                // available.
                response.close();

                if(!response.isSuccessful()) {
                    continueInitOnUiThread();
                } else {
                    // A missing header yields null, which is passed on as the identifier.
                    final String mlUserIdentifier = response.header("ml_username", null);

                    // This runnable is posted before the one from continueInitOnUiThread, and the
                    // UI thread runs them in that order, so the identifier and login flags are set
                    // before continueInit reads them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                // Set on the UI thread: a resume before the tabs exist must not
                                // see a login change.
                                HUser.instance().setMlPluginIdentifier(context.getApplicationContext(), mlUserIdentifier);
                                if (HUser.instance().isLoggedIn()) {
                                    SlideWebviewClient.setLastLoginState(true);
                                    HLoginState.setLastKnownStateOfLogin(true);
                                    // A logged-in user from the header skips the login-first
                                    // preloading, just like a persisted login.
                                    isFirstPreloading = false;
                                }
                            }
                        }
                    });
                    continueInitOnUiThread();
                }
            }

            private void continueInitOnUiThread() {
                try{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this) {
                                // not once back has closed the screen during the wait
                                if (!isDestroyed()) {
                                    continueInit();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private void onInitialLoadingFinished() {
        // This can run several times (progress bar finished, continueInit, a login, or a link
        // opened during the splash), so each step tolerates repetition: the splash release is a
        // no-op once mFragSplashscreen is null.
        Log.d(TAG, "Finished initial setup");

        //Hide splashscreen
        releaseSplashscreen();

        // The login modal opens only when it is enabled and the user is not logged in; the welcome
        // modal follows its own rule.
        if(MLogin.instance().isModalEnabled() &&
                !HUser.instance().isLoggedIn()) {
            loginModal.showModal();
        }
        if(MWelcomeScreen.instance().isModalEnabled(this)) {
            welcomeScreenModal.showModal();
        }

        if (mTabs != null) {
            mTabs.contentViewChanged();
            mTabs.onInitialLoadingFinished();
        }

        //Redirect to specify url via Notification push
        if(getIntent().hasExtra(HPush.EXTRA_FROM_NOTIFICATION)) {
            // With login required at start and no logged-in user, the push target is not opened,
            // yet the extra is still removed below.
            if(AppConfig.instance().login.isEnabled && AppConfig.instance().login.showLoginOnStart &&  !HUser.instance().isLoggedIn()){
            } else {
                if (getIntent().hasExtra(HPush.EXTRA_LAUNCH_URL)) {
                    openUrlFromPush(getIntent().getStringExtra(HPush.EXTRA_LAUNCH_URL));
                } else {
                    mTabs.jumpToAlertsTab();
                }
            }
            // handled once: a later initial loading (after a login) does not open it again
            getIntent().removeExtra(HPush.EXTRA_FROM_NOTIFICATION);
        }
        //Post login and load other view loading
        if(!isFirstPreloading || AppConfig.instance().login.showConnectScreenBackBtn || !AppConfig.instance().login.isEnabled || !AppConfig.instance().login.showLoginOnStart) {
            // Starts at slot 1 and skips preload tabs, because slot 0 and preload tabs were
            // started at creation or after login.
            for(int i = 1; i < mTabContents.length; i++) {
                FTabBase f = mTabContents[i];
                if(f instanceof FTabWebview && !((FTabWebview) f).isTabPreload()) {
                    f.startUrlLoading();
                }
            }
        }


        // The banner is set up only after the splash is gone.
        HAds.instance().setupBanner(this);

        // shouldCheckLogin comes from the base class and decides whether a login state check
        // starts now.
        if(shouldCheckLogin()) {
            MLogin.instance().checkLoginStateIfNotAlreadyChecking();
        }
    }

    private void showSplashscreen() {
        // A fresh fragment replaces any previous splash; executePendingTransactions applies the
        // replacement immediately instead of on a later frame. Runtime errors from the fragment
        // manager are only logged.
        try {
            mFragSplashscreen = new FSplashscreen();
            getFragmentManager().beginTransaction().replace(R.id.splashscreen_frag_container, mFragSplashscreen).commit();
            getFragmentManager().executePendingTransactions(); //Will display fragment view
            UViews.makeVisible(frag_container);
        } catch(RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void releaseSplashscreen() {
        try {
            // Stopping the splash's loading comes before removal; clearing the field makes later
            // calls no-ops and tells openUrlInNewScreen that initial loading is done.
            if (mFragSplashscreen != null) {
                mFragSplashscreen.finishLoadingImmediately();
                getFragmentManager().beginTransaction().remove(mFragSplashscreen).commit();
                mFragSplashscreen = null;
                UViews.makeGone(frag_container);
            }

        } catch(RuntimeException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void setupChecklist() {
        // Called only when online, so offline starts register no pages or icons.
        addWebsitesToChecklist();
        cacheTabBarIcons();
    }

    private void cacheTabBarIcons() {
        // Each configured tab with an icon URL adds a checklist key that its download later marks
        // as done or failed.
        if (AppConfig.instance().tab.items.size() > 0) {
            for (ConfTabItem item : AppConfig.instance().tab.items) {
                if (item != null && UString.stringExists(item.iconURL)) {
                    mChecklist.set(item.iconURL);
                    downloadAndCachedTabIcon(item.iconURL);
                }
            }
        }
    }


    private void preloadTabs() {
        //Add Dumy preload to Checklist
        mChecklist.set("Preloading");

        FPreloadingWebview.initialSetup(getFragmentManager(),
                (ViewStub) findViewById(R.id.preloading_viewstub),
                mChecklist, mFragSplashscreen);
    }


    private void addWebsitesToChecklist() {
        // In login-first mode only the login URL is tracked, and if the login modal is already
        // ready the splash ends at once.
        if (isFirstPreloading &&
                !AppConfig.instance().login.showConnectScreenBackBtn &&
                AppConfig.instance().login.isEnabled &&
                AppConfig.instance().login.showLoginOnStart) {
            mChecklist.set(AppConfig.instance().login.loginUrl);
            if(loginModal.isLoginModalReady()) {
                mFragSplashscreen.finishLoadingImmediately();
            }
        } else {
            ArrayList<ConfTabItem> tabs = AppConfig.instance().tab.items;
            //Set 1st and PreloadedTab page to checklist
            if(tabs.size() == 0 || (tabs.size() == 1 && ConfTabItem.JsonTabItemType.ALERTS.isType(tabs.get(0).tabType))) {

            } else {
                // The flag marks the first config entry, not the first web tab: it is cleared
                // after the first item even when that item is an alerts tab or null. For example,
                // with [ALERTS, A, B-with-preload], A is not added and B is.
                boolean isFirstTabLoaded = true;
                for(ConfTabItem item : tabs) {
                    if(item != null) {
                        if(!ConfTabItem.JsonTabItemType.ALERTS.isType(item.tabType)) {
                            if(UString.stringExists(item.url) && (item.preload || isFirstTabLoaded)) {
                                mChecklist.set(item.url);
                            }
                        }
                    }
                    isFirstTabLoaded = false;
                }
            }
        }
    }

    private void downloadAndCachedTabIcon(String iconUrl) {
        if(UString.stringExists(iconUrl)) {
            //Update Splashscreen progress bar when download finished
            final String urlHash = UMisc.md5(iconUrl);
            File file = HRemoteImageCache.getIconFilePath(this, urlHash);

            if (mChecklist != null) {
                mChecklist.set(iconUrl);
            }

            // A cached icon is marked DONE_SUCCESS at 100 right away; otherwise the download
            // callback marks it DONE_SUCCESS or DONE_FAIL at 100.
            if (file != null && file.exists()) {
                if (mChecklist != null && mFragSplashscreen != null) {
                    mFragSplashscreen.setProgress(mChecklist.set(iconUrl, TChecklistState.DONE_SUCCESS, 100));
                    Log.d(TAG, "Icon already cached :: " + iconUrl);
                }
            } else {
                Target target = HRemoteImageCache.downloadAndCachedIcon(this, iconUrl, file, new HRemoteImageCache.IRemoteImageCacheListener() {
                    @Override
                    public void onFinished(Target target, File file, String url, boolean isSuccess) {
                        // The target is released in the callback, once it is no longer needed.
                        releaseTargetReference(target);
                        if (mChecklist != null && mFragSplashscreen != null) {
                            mFragSplashscreen.setProgress(mChecklist.set(iconUrl, (isSuccess ? TChecklistState.DONE_SUCCESS : TChecklistState.DONE_FAIL), 100));
                        }
                    }
                });
                // Kept until its callback runs, so Picasso's weak reference does not drop it
                // mid-download.
                keepTargetReference(target);
            }
        }
    }

    private void keepTargetReference(Target target) {
        Log.d(TAG, "Target added :: " + target);
        // A null target is ignored; the list is created lazily on the first target.
        if(target != null) {
            if (mTargets == null) {
                mTargets = new ArrayList<>();
            }
            mTargets.add(target);
        }
    }

    private void releaseTargetReference(Target target) {
        Log.d(TAG, "Target removed :: " + target);
        // Removes the entry; nothing happens if the list was already cleared in onDestroy.
        if(target != null && mTargets != null) {
            mTargets.remove(target);
        }
    }


    private boolean soloPageExists() {
        boolean isOnlyOnePage;
        ArrayList<ConfTabItem> tabs = AppConfig.instance().tab.items;
        if (tabs.size() == 0 || (tabs.size() == 1 && ConfTabItem.JsonTabItemType.ALERTS.isType(tabs.get(0).tabType))) {
            isOnlyOnePage = true;
        } else {
            isOnlyOnePage = false;
        }
        return isOnlyOnePage;
    }

    private void setUpTabs() {
        // The activity is passed both as context and as the tab bar's listener.
        mTabs = new HTabs(this, this);
        mTabs.setupTabs(this);
    }

    //  ██████╗ ██████╗ ███████╗███╗   ██╗    ██╗   ██╗██████╗ ██╗
    // ██╔═══██╗██╔══██╗██╔════╝████╗  ██║    ██║   ██║██╔══██╗██║
    // ██║   ██║██████╔╝█████╗  ██╔██╗ ██║    ██║   ██║██████╔╝██║
    // ██║   ██║██╔═══╝ ██╔══╝  ██║╚██╗██║    ██║   ██║██╔══██╗██║
    // ╚██████╔╝██║     ███████╗██║ ╚████║    ╚██████╔╝██║  ██║███████╗
    //  ╚═════╝ ╚═╝     ╚══════╝╚═╝  ╚═══╝     ╚═════╝ ╚═╝  ╚═╝╚══════╝
    //
    private void openUrlInNewScreen(String url, TUrlNavigation urlNavigationType) {
        // Check if it's a connect url then load in modal
        if (mTabs == null) {
            // A URL can arrive (for example from a push or redirect) before continueInit has built
            // the tabs.
            setUpTabs();
        }

        // Routes a URL either to the login modal or to a new ALink screen. The selected tab's
        // fragment is looked up here only for the Crashlytics log below.
        FTabBase fCurrentTab = mTabContents[mTabs.getCurrentSelectedTab().position];

        try {
            // Breadcrumbs are written only when Fabric is initialized, and any logging error is
            // swallowed so it cannot stop the navigation.
            if (Fabric.isInitialized()) {
                String info = "";
                for (FTabBase f : mTabContents) {
                    info += f + " ";
                }
                Crashlytics.log("openUrlInNewScreen :: fCurrentTab = [" + fCurrentTab + "] tabs = [" + info + "] type = [" + urlNavigationType + "] url = [" + url + "]");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Modal mode 2 handles a completed logout; a connect URL opens mode 0 for the login URL
        // and mode 1 for any other connect page.
        if(MLogin.instance().isLogoutCompleteUrl(url)) {
            loginModal.showModal(2, url);
        } else if (MLogin.instance().isConnectUrl(url)) {
            //Show normal LoginModal by default
            loginModal.showModal((MLogin.instance().isLoginUrl(url) ? 0 : 1), url);
        } else {
            String rootLabel = "root_label";
            // If the label lookup throws, the link screen receives "root_label" as its root label.
            try {
                rootLabel = mTabs.getCurSelectedTabLabel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent linkIntent = new Intent(this, ALink.class);
            // CLEAR_TOP with SINGLE_TOP reuses an ALink already on the back stack instead of
            // stacking another copy.
            linkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            linkIntent.putExtra(ALinksBase.BUNDLE_URL, url);
            linkIntent.putExtra(ALinksBase.BUNDLE_TYPE, urlNavigationType);
            linkIntent.putExtra(ALinksBase.BUNDLE_ROOT_LABEL, rootLabel);
            // The result comes back to onActivityResult, where RESULT_OK triggers a login state
            // refresh.
            startActivityForResult(linkIntent, ACTIVITY_RESULT_LOGIN_CODE);

            // Smooth transition for the activity
            if (AppConfig.instance().navigation.enableWebviewTransitionAnimation) {
                overridePendingTransition(R.anim.anim_enter, R.anim.anim_still);
            }



            // If a link opens while the splash is still up, initial loading finishes now so the
            // tabs are ready when the user comes back.
            if (mFragSplashscreen != null) {
                onInitialLoadingFinished();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        if (resultCode == RESULT_OK && requestCode==ACTIVITY_RESULT_LOGIN_CODE) {
            // A child screen returning RESULT_OK may have changed the login, so the tabs and modal
            // are rebuilt for the current state.
            onLoginStateChanged(HUser.instance().isLoggedIn());
        }
    }

    public int getTabBarHeight(){
        // Reads the height straight from the tab bar; this needs the tabs to exist.
        return     mTabs.getTabBarH();
    }

    @Nullable
    public FTabBase getTab(int index) {
        // Indexes past the five slots give null, and a slot inside the range may itself still be
        // null.
        return (index >= mTabContents.length ? null : mTabContents[index]);
    }

    public HTabs getHTabs() {
        return mTabs;
    }
}
