/*
 * Runs an in-app browser screen around one FLinkWebview fragment, and serves as that fragment's
 * callback target for navigation, login, sharing and page progress. When the activity is the task
 * root and the network is up, a splashscreen fragment covers the screen while the main page loads.
 * With the ML plugin enabled, a request to the remote root URL first picks up a user identifier
 * header, and init runs only after that request ends. init reads the intent extras, builds the
 * downloader and URL navigation, and adds or reattaches the web view fragment. Page callbacks then
 * move the splashscreen progress, remove the splashscreen once a non-login page finishes, refresh
 * the footer buttons and show the login or welcome modals.
 */
package com.landaria.ui.activities.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.landaria.R;
import com.landaria.ads.HAds;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.MLogin;
import com.landaria.ui.fragments.FLinkWebview;
import com.landaria.ui.fragments.FSplashscreen;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.ui.fragments.interfaces.ICreateViewFragmentListener;
import com.landaria.ui.fragments.interfaces.ILinkCommunicator;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.utils.UDebug;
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

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ALinksBase extends ABase implements
        IMainCommunicator,ILinkCommunicator,ISplashscreenCommunicator, ICreateViewFragmentListener {

    /**
     * Also used as the fragment tag, so init can find a web view fragment that already exists
     * instead of adding a second one.
     */
    private static final String TAG = UString.makeTag(ALinksBase.class);

    /**
     * Intent extra keys read in init; the whole extras bundle is also handed to the web view
     * fragment as its arguments.
     */
    public static final String BUNDLE_URL = "url";
    public static final String BUNDLE_ROOT_LABEL = "root_label";
    public static final String BUNDLE_TYPE = "url_type";
    public static final String BUNDLE_FORCE_INHIBIT_SHARE_ON_FIRST = "inhibit_share_on_first";
    public static final String BUNDLE_FORCE_INHIBIT_SHARE_ON_ALL = "inhibit_share_on_all";

    private FileDownloader mFileDownloader;
    private FSplashscreen mFragSplashscreen;
    private UrlNavigation mUrlNav;
    private String mInitialUrl;
    private String mInitialLabel;
    /**
     * The true default holds only until init, which overwrites it with the intent extra and uses
     * false when the extra is absent.
     */
    private boolean mInhibitShareIconOnFirstScreen = true;
    private boolean mInhibitShareIconOnAll = false;
    private View share_overlay;
    private FrameLayout frag_splashscreen_container;
    /**
     * Set once the splashscreen is removed after the first non-login page finishes, so
     * preloadingLogic acts only once per splash cycle; a login resets it to false so the cycle
     * runs again.
     */
    private boolean isPreloadMainPage = false;
    private FLinkWebview webViewFragment;
    @SuppressWarnings("SpellCheckingInspection")
    private static boolean isPageStillLoading;

    // go back to the closest suitable history entry, otherwise close the screen
    private View.OnClickListener mFooterBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A true result means the login modal consumed the press, so the history is left
            // alone.
            if (!loginModal.onBackPress()) {
                webViewFragment.hidePageUnavailable();
                WebBackForwardList webBackForwardList =
                        webViewFragment.getWebBackForwardList();
                // Walks back from the entry before the current one to the nearest internal URL
                // that is not in the exception list; entry 0 is never tested inside the loop, only
                // by the check below. For example, with current index 3, entry 2 external and
                // entry 1 internal, the loop stops at 1, steps is 2 and the view goes back two
                // entries.
                int index = webBackForwardList.getCurrentIndex() -1;

                for ( ; index > 0 ; index--) {
                    String url = webBackForwardList.getItemAtIndex(index).getUrl();
                    if (UrlNavigation.isInternalUri(Uri.parse(url)) && !UUrl.isUrlInExceptionList(url)) {
                        break;
                    }
                }

                // A current index of 0 gives index -1, and an exception-listed entry 0 also fails
                // here; both cases close the screen instead of navigating.
                if (index >=0 && webBackForwardList.getCurrentIndex() != 0 && !UUrl.isUrlInExceptionList(webBackForwardList.getItemAtIndex(index).getUrl())) {
                    int steps = webBackForwardList.getCurrentIndex() -index ;
                    webViewFragment.goBackOrForwardWebViewHistory(-steps);
                } else {
                    ALinksBase.this.finish();
                }
            }
        }
    };

    private View.OnClickListener mFooterShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // shares the page shown
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, webViewFragment.getUrlForWebView());
            // Passing null as the chooser title lets the system picker use its default title.
            startActivity(Intent.createChooser(share, null));
        }
    };
    private View.OnClickListener mFooterBrowserBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    private View.OnClickListener mFooterBrowserFwClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If there is no forward history, the forward button disables itself instead of
            // navigating.
            if (webViewFragment.canGoForward()) {
                webViewFragment.goForward();
            } else {
                webViewFragment.setBrowserFwBtnState(false);
            }

        }
    };

    @Override
    protected boolean supportsWelcomeScreenModal() {
        return true;
    }

    @Override
    protected boolean supportsLoginModal() {
        return true;
    }

    @Override
    public void onCreateViewFragmentComplete() {
        // In the task-root case, this callback issues the header request when the plugin is on and
        // the network is up, and its callbacks then run init. When the plugin is off, init runs
        // here directly, after the splashscreen view has been created.
        if (isOnlyMainPageCase() && AppConfig.instance().general.isMlPluginAvailable && UNetwork.isNetworkAvailable(this)){
            getLoginDataFromHeaders(this);
        } else if (isOnlyMainPageCase() && !AppConfig.instance().general.isMlPluginAvailable){
            init();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_links);
        frag_splashscreen_container = (FrameLayout) findViewById(R.id.a_link_splashscreen_frag_container);
        // Three paths: task root with plugin and network fetches the header and shows the
        // splashscreen; task root without the plugin but online shows only the splashscreen and
        // leaves init to onCreateViewFragmentComplete; every other case runs init at once with no
        // splashscreen.
        if (isOnlyMainPageCase() && AppConfig.instance().general.isMlPluginAvailable && UNetwork.isNetworkAvailable(this)){
            getLoginDataFromHeaders(this);
            showSplashscreen();

        } else if (isOnlyMainPageCase() && !AppConfig.instance().general.isMlPluginAvailable && UNetwork.isNetworkAvailable(this)){
            showSplashscreen();

        } else {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Until init has run (the task root waiting for the login header) there is no page yet.
        if (webViewFragment == null) {
            super.onBackPressed();
            return;
        }
        // The welcome modal is asked first; the login modal is asked only if the welcome modal did
        // not consume the press, and the page steps back only if neither did.
        webViewFragment.hidePageUnavailable();
        if (!welcomeScreenModal.onBackPressed(this) && !loginModal.onBackPress()) {
           // With two or fewer history entries, the step back leaves nothing further behind, so
           // the footer back button is disabled before it happens.
           if(webViewFragment.getHistorySize() <= 2) {
               webViewFragment.setBrowserBackBtnState(false);
           }
            if(webViewFragment.canGoBack()){
                webViewFragment.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    public void finish() {
        super.finish();

        // Called after super.finish so the still/exit pair replaces the default closing
        // transition.
        if (AppConfig.instance().navigation.enableWebviewTransitionAnimation) {
            overridePendingTransition(R.anim.anim_still,
                    R.anim.anim_exit);
        }
    }

    @Override
    public void onTabContentProgress(FTabBase content,String url, ConfTabItem conf, int progress) {
        UDebug.log("onTabcontentProgress :: " + progress + " | " + url);
        if (mFragSplashscreen != null) {
            // Progress only moves forward and counts only for the main page path. For example, a
            // report of 30 after 40 is ignored, and progress from any other page never moves the
            // splashscreen.
            if (mFragSplashscreen.getProgress() < progress && UUrl.urlsMatchOnPath(url, AppConfig.instance().general.mainPageURL, true)){
                mFragSplashscreen.setProgress(progress);
            }
        }

    }

    @Override
    public void onToggleFullScreen(boolean isFullScreen) {
        // hide the footer when in full-screen
        Fragment bf = getFragmentManager().findFragmentById(R.id.a_link_fragment_container);
        // Only a FLinkWebview in the container has a footer to toggle; any other fragment is left
        // unchanged.
        if (bf instanceof FLinkWebview) {
            ((FLinkWebview) bf).setFooterVisibility(!isFullScreen);
        }
    }

    @Override
    public UrlNavigation getUrlNav() {
        return mUrlNav;
    }

    @Override
    public FileDownloader getFileDownloader() {
        return mFileDownloader;
    }

    @Override
    public boolean canLoadSingleton() {
        return false;
    }

    @Override
    public boolean canDisplayProgressBar() {
        return true;
    }

    @Override
    public boolean canLoadUrl(String url, TUrlNavigation loadMethod, Fragment parentFrag) {
        // Returns false on every path, so the web view never loads the URL itself. Unless the
        // login modal handles it, the URL goes through loadUrlInWebView only when the navigation
        // config asks for a new screen for that kind of URL, internal or external.
        if (!loginModal.handleCanLoadUrl(url, loadMethod, parentFrag)) {
            boolean isInternalUrl = UrlNavigation.isInternalUri(Uri.parse(url));
            if(AppConfig.instance().navigation.isOpenLinkInNewScreen(isInternalUrl)) {
                loadUrlInWebView(url);
            }
        }
        return false;
    }

    @Override
    public void loadingUrl(String url, TUrlNavigation loadMethod, Fragment parentFrag) {
        webViewFragment.startUrlLoading(url);
    }

    @Override
    public void onPageStartedLoading(ISlideWebView webView, String url, Fragment parentFrag) {
        loginModal.onPageStartedLoading(webView, url, getUrlNav(), parentFrag);
        onlyMainPageCaseShowFooterBar(parentFrag);
        // The browser back and forward buttons are shown only while an external page is loading.
        webViewFragment.setFooterVisibilityBrowserNavigationButtons(!UrlNavigation.isInternalUri(Uri.parse(url)));
    }

    @Override
    public void onPageFinishedLoading(ISlideWebView webView, String url, Fragment parentFrag) {
        // preloadingLogic may first remove the splashscreen and request modals, before the login
        // modal sees the finished page.
        preloadingLogic(url);
        loginModal.onPageFinishedLoading(webView, url, getUrlNav(), parentFrag);
        // Button states are refreshed from the web view history after every page finishes.
        webViewFragment.setBrowserFwBtnState(webViewFragment.canGoForward());
        webViewFragment.setBrowserBackBtnState(webViewFragment.canGoBack());
        webViewFragment.setFooterVisibilityBrowserNavigationButtons(!UrlNavigation.isInternalUri(Uri.parse(url)));
        onlyMainPageCaseShowFooterBar(parentFrag);
    }

    @Override
    public void onReceivedError(ISlideWebView view, int errorCode, String description, String failingUrl, Fragment parentFrag) {

    }

    @Override
    public void pageUnavailablePlaceholderDisplayed(IUrlNavigation.AvailabilityStatus availabilityStatus) {
    }

    @Override
    public void onFullscreenToggled(boolean enterFullscreen) {

    }

    private void preloadingLogic(String url) {
        // Login and login-complete pages do not end the splashscreen, so it stays up over the
        // login redirects until a regular page finishes.
        if (isOnlyMainPageCase() && !isPreloadMainPage){
            if (mFragSplashscreen != null && !MLogin.instance().isLoginUrl(url) && !MLogin.instance().isLoginCompleteUrl(url)) {
                //hard finish the splashscreen progress
                mFragSplashscreen.finishLoadingImmediately();
                releaseSplashscreen();
                isPreloadMainPage = true;

                // The login modal is shown on start only for the task root, with login enabled,
                // show-on-start set and no logged-in user. The welcome modal is checked
                // separately, so both may be requested.
                if (isOnlyMainPageCase() && AppConfig.instance().login.isEnabled
                        && AppConfig.instance().login.showLoginOnStart && !HUser.instance()
                        .isLoggedIn()) {
                    loginModal.showModal();
                }

                if (MWelcomeScreen.instance().isModalEnabled(this)) {
                    welcomeScreenModal.showModal();
                }
            }
        }
    }

    @Override
    public void onConfigSingletonSetupFinished(boolean success) {

    }

    @Override
    public void onShareStarted(String url) {
        if (share_overlay != null) {
            share_overlay.setVisibility(View.VISIBLE);
            // The overlay hides itself after 3.5 seconds through the runnable below; a successful
            // finish leaves the hiding to that timer.
            mShareOverlayHandler.postDelayed(mShareOverlayRunnable, 3500);
        }
    }

    @Override
    public void onShareFinished(boolean success) {
        // After a failed share, the pending hide is cancelled and the overlay is hidden at once.
        if (!success && mShareOverlayHandler != null) {
            mShareOverlayHandler.removeCallbacks(mShareOverlayRunnable);

            if (share_overlay != null) {
                share_overlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created during construction on the main thread, so the runnable posted to it runs on the UI
     * thread.
     */
    private Handler mShareOverlayHandler = new Handler();
    private Runnable mShareOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (share_overlay != null) {
                share_overlay.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean isShareUndergoing() {
        // A share counts as in progress exactly while the overlay is visible.
        return share_overlay != null && share_overlay.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isLoginModalShowing() {
        return loginModal.isShowing();
    }


    @Override
    public void onSplashscreenFlowFinished() {

    }

    @Override
    public boolean isExternalBrowserUrlOpeningAllowed(String urlObtained) {
        // The external browser is allowed only when the URL's path differs from this screen's
        // initial URL and the config does not keep external links in the app.
        return !UUrl.urlsMatchOnPath(mInitialUrl, urlObtained) &&
                !AppConfig.instance().navigation.openExternalLinksInApp;
    }

    @Override
    public boolean isUrlInAnotherTab(String url) {
        return false;
    }

    @Override
    public void onHTMLObtained(ISlideWebView webView, String html, Fragment parentFrag) {
        loginModal.onHTMLObtained(webView, html, parentFrag);

    }

    @Override
    public void onProgressBarFinished() {
    }

    @Override
    public void onWebViewVerticalScrolled(int scrollDeltaY) {

    }

    @Override
    public void onWebViewStoppedScrolling() {

    }

    @Override
    public String getUrlForTabType(TTabItems tabType) {
        return null;
    }

    public String getHostOfLastInternalLink() {
        return null;
    }

    public View.OnClickListener getFooterBackClickListener() {
        return mFooterBackClickListener;
    }

    public View.OnClickListener getFooterBrowserBackClickListener() {
        return mFooterBrowserBackClickListener;
    }

    public View.OnClickListener getFooterBrowserFwClickListener() {
        return mFooterBrowserFwClickListener;
    }

    public View.OnClickListener getFooterShareClickListener() {
        return mFooterShareClickListener;
    }

    @Override
    public void openUrlFromPush(String url) {

    }

    @Override
    public void onLoginStateChanged(boolean newState) {
        // if the links are opened from any tab just destroy that screen
        if (!isOnlyMainPageCase()) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        if (webViewFragment != null) {
            // A WebView is created only to call clearCache(true), which clears the
            // application-wide web view cache, and it is destroyed right after.
            WebView webView = new WebView(this);
            // clear the cache of the webview
            webView.clearCache(true);
            webView.destroy();

            // After a login, a fresh splashscreen covers the reload and isPreloadMainPage is
            // reset, so preloadingLogic removes the splashscreen once the main page finishes.
            // After a logout, the login modal opens in mode 0 on the login URL. Either way the
            // main page then reloads.
            if (newState) {
                // present a fake splashscreen to avoid showing a load page
                releaseSplashscreen();
                showSplashscreen();
                loginModal.hideModal();
	            isPreloadMainPage = false;
            } else {
                loginModal.showModal(
                        0,
                        AppConfig.instance().login.loginUrl);
            }
            // reload the main page
            webViewFragment.startUrlLoading(AppConfig.instance().general.mainPageURL);
        }
    }

    public boolean isOnlyMainPageCase() {
        // Being the task root marks this as the app's main page screen rather than one opened from
        // a tab.
        return isTaskRoot();
    }



    private void init() {
        // When the persisted login flag is set, the stored plugin identifier is reset before the
        // screen is built.
        if(UPersistent.getBoolean(getApplicationContext(), HUser.PERSIST_IS_LOGIN, false)){
            HUser.instance().setMlPluginIdentifier(getApplicationContext(), "");
        }
        share_overlay = findViewById(R.id.share_overlay_content_view);

        mInitialUrl = getIntent().getStringExtra(BUNDLE_URL);
        mInitialLabel = getIntent().getStringExtra(BUNDLE_ROOT_LABEL);
        mInhibitShareIconOnFirstScreen = getIntent().getBooleanExtra(
                BUNDLE_FORCE_INHIBIT_SHARE_ON_FIRST, false);
        mInhibitShareIconOnAll = getIntent().getBooleanExtra(BUNDLE_FORCE_INHIBIT_SHARE_ON_ALL,
                false);

        mFileDownloader = new FileDownloader(ALinksBase.this);
        mUrlNav = new UrlNavigation(this);
        HAds.instance().setupBanner(this);

        // After a recreation the fragment manager still holds the tagged fragment, so it is
        // reused. Until this runs, webViewFragment is null, which onBackPressed checks for.
        if (getFragmentManager().findFragmentByTag(TAG) == null) {
            webViewFragment = new FLinkWebview();

            // Gives the fragment the same url, label, type and share-inhibit extras read above.
            webViewFragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction()
                    .add(R.id.a_link_fragment_container, webViewFragment, TAG)
                    .commit();
        }else {
            webViewFragment =
                    (FLinkWebview) getFragmentManager().findFragmentByTag(TAG);
        }
    }

    private void onlyMainPageCaseShowFooterBar(Fragment parentFrag) {
        if (parentFrag instanceof FLinkWebview) {
            FLinkWebview fragWebView = ((FLinkWebview)parentFrag);
            // On the task root with the back button bar enabled, the footer is hidden when the
            // page cannot go back and shown otherwise. In any other case the footer is left
            // unchanged.
            if (isOnlyMainPageCase() && AppConfig.instance().navigation.androidBackButtonBar && !fragWebView.canGoBack()) {
                    fragWebView.setFooterVisibility(false);
            } else if (isOnlyMainPageCase() && AppConfig.instance().navigation
                    .androidBackButtonBar) {
                fragWebView.setFooterVisibility(true);
            }
        }
    }

    private void showSplashscreen() {
        try {
            mFragSplashscreen = new FSplashscreen();
            // executePendingTransactions applies the replace right away, so the fragment is
            // attached before its container becomes visible. A runtime failure is only logged.
            getFragmentManager().beginTransaction().replace(R.id.a_link_splashscreen_frag_container, mFragSplashscreen).commit();
            getFragmentManager().executePendingTransactions();
            UViews.makeVisible(frag_splashscreen_container);
        } catch (RuntimeException ex) {
            Log.e(TAG, ex.getMessage());
        }
        // The status bar stays hidden while the splashscreen shows; releaseSplashscreen makes it
        // visible again.
        super.setStatusBarVisibility(false);
    }

    private void releaseSplashscreen() {
        try {
            // Without a splashscreen nothing is removed, but the status bar is still made visible.
            if (mFragSplashscreen != null) {
                getFragmentManager().beginTransaction().remove(mFragSplashscreen).commit();
                mFragSplashscreen = null;
                UViews.makeGone(frag_splashscreen_container);
            }
        } catch (RuntimeException ex) {
            Log.e(TAG, ex.getMessage());
        }
        super.setStatusBarVisibility(true);
    }

    private void getLoginDataFromHeaders(final Context context){

        OkHttpClient.Builder builderClient = new OkHttpClient.Builder();
        // Four-second read and connect timeouts limit how long the splashscreen waits; a failure
        // or timeout still continues to init.
        builderClient.readTimeout(4, TimeUnit.SECONDS);
        builderClient.connectTimeout(4, TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(AppConfig.instance().general.remoteServerRootURL)
                .get().header("User-Agent", " Canvas-Android")
                .build();

        OkHttpClient client = builderClient
                .cookieJar(new HCookies())
                .build();
        // enqueue runs the request off the main thread, and OkHttp calls back on a background
        // thread, hence the runOnUiThread calls below.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                continueInitOnUiThread();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only the response headers are used, so the response is closed right away.
                response.close();
                if (!response.isSuccessful()) {
                   continueInitOnUiThread();
                } else {
                    // A missing header yields null, which is stored as the identifier.
                    String mlUserIdentifier = response.header("ml_username", null);
                    HUser.instance().setMlPluginIdentifier(context.getApplicationContext(),
                            mlUserIdentifier);
                    // Posted before continueInitOnUiThread posts init, so on the UI thread the
                    // login state is recorded before init runs.
                    ALinksBase.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this){
                                // The last known login state is set only for a logged-in user;
                                // otherwise it is left as it was.
                                if (HUser.instance().isLoggedIn()) {
                                    SlideWebviewClient.setLastLoginState(true);
                                    HLoginState.setLastKnownStateOfLogin(true);
                                }

                            }
                        }
                    });
                    continueInitOnUiThread();
                }
            }

            private void continueInitOnUiThread(){
                try {
                    ALinksBase.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (this){
                                // not once back has closed the screen during the wait
                                if (!isDestroyed()) {
                                    init();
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

    protected void loadUrlInWebView(String url) {
        // This routing applies only while the login modal is closed. A logout-complete URL opens
        // the modal in mode 2. A connect URL for a logged-out user opens it in mode 0 for the
        // login URL and mode 1 otherwise. Any other URL loads in the fragment.
        if (!isLoginModalShowing() && MLogin.instance().isLogoutCompleteUrl(url)) {
            loginModal.showModal(2, url);
        } else if (!isLoginModalShowing() && MLogin.instance().isConnectUrl(url) &&
                !HUser.instance().isLoggedIn()) {
            loginModal.showModal(
                    (MLogin.instance().isLoginUrl(url)) ? 0
                            : 1, url);
        } else {
            webViewFragment.startUrlLoading(url);
        }
    }



    public FLinkWebview getWebViewFragment(){
        return webViewFragment;
    }

    @Override
    public void bringToForeground() {

    }

    @Override
    public void sendToBackground() {

    }

    private enum TFragAnimations {
        ANIMATE_IN_ANIMATE_OUT,
        INSTANT_IN_INSTANT_OUT
    }

}
