/*
 * Abstract base for the app's activities. `onCreate` applies styling from AppConfig, creates the
 * app rater and seeds an HLoginState with the current login state. `setContentView(int)` then
 * builds the login and welcome modals. Between onStart and onStop the activity observes MLogin
 * when connect is enabled. Boolean notifications go through `loginStateHandler` and end in
 * `onLoginStateChanged`, which updates the modal and MLogin and shows a blocking loader that hides
 * itself after 4000 ms. Attached fragments are tracked weakly so permission results reach the
 * visible ones, and any state restore relaunches the app from ALauncher.
 */
package com.landaria.ui.activities.base;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.landaria.R;
import com.landaria.apprater.HAppRater;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.managers.MConfigSingleton;
import com.landaria.loginregister.HLoginModal;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.ILoginModal;
import com.landaria.loginregister.ILoginStateChanged;
import com.landaria.loginregister.MLogin;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.customviews.SlidingMessageBanner;
import com.landaria.utils.UDebug;
import com.landaria.utils.UNetwork;
import com.landaria.utils.UScreen;
import com.landaria.utils.UString;
import com.landaria.utils.UViews;
import com.landaria.welcome_screen.HWelcomeScreen;
import com.landaria.welcome_screen.IWelcomeScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class ABase extends FragmentActivity implements Observer, ILoginStateChanged {
    public static String CONFIG_URL = "";
    private static final String TAG = UString.makeTag(ABase.class);
    protected IWelcomeScreen welcomeScreenModal;
    protected HLoginState loginStateHandler;
    protected ILoginModal loginModal;
    private HAppRater mAppRater;
    private MaterialDialog mLoader;
    /**
     * Delay, in milliseconds, before `mLoaderTimeoutRunnable` hides the loader after a login state
     * change.
     */
    private final int LOADER_TIMEOUT_MS = 4000;
    private SlidingMessageBanner sliding_msg_banner;

    /**
     * Weak references, so a detached fragment can still be garbage-collected. Cleared entries are
     * skipped in `getActiveFragments`.
     */
    private List<WeakReference<Fragment>> fragList = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so the
     * timeout runnable runs on that thread.
     */
    private Handler mLoaderTimeoutHandler = new Handler();
    /**
     * Exceptions from hiding the dialog are printed rather than thrown, so a late timeout cannot
     * crash the app.
     */
    private Runnable mLoaderTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                hideLoader();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Abstract methods
    protected abstract boolean supportsLoginModal();
    /**
     * `setContentView(int)` passes these two answers to `HLoginModal.initialize` and
     * `HWelcomeScreen.initialize`.
     */
    protected abstract boolean supportsWelcomeScreenModal();

    // ----
    // Activity overrides
    // ----

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UScreen.removeTitleBar(this);

        // `WebView.clearCache(true)` clears the app-wide WebView cache, disk files included, so a
        // throwaway instance is enough. The cache is cleared only when online, so offline launches
        // keep cached pages.
        if (AppConfig.instance().general.isCached) {
            if (UNetwork.isNetworkAvailable(getApplicationContext())) {
                new WebView(this).clearCache(true);
            }
        }

        mAppRater = new HAppRater(this);
        // Seeded with the login state as it is now, so later notifications can be compared against
        // it.
        loginStateHandler = new HLoginState(HUser.instance().isLoggedIn());

        // styling
        setStatusBarColor(AppConfig.instance().styling.statusBarColor);
        // `Color.parseColor` is not guarded here, so an unparsable status bar color throws from
        // `onCreate`. For a light color the dark-text theme is set on every API level, while
        // `setStatusBarColor` does so only on Lollipop and up.
        if (isColorLight(Color.parseColor(AppConfig.instance().styling.statusBarColor))) {
            setTheme(R.style.StatusBarTextDark);
        }
        setWindowBackground(AppConfig.instance().styling.viewBackgroundColor);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Records each attached `android.app.Fragment` so `onRequestPermissionsResult` can reach
        // it later.
        fragList.add(new WeakReference<>(fragment));
    }

    // forward permission-result callback to all visible fragments
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getActiveFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public String getUrlFromDeepLinking() {
        // Removes the cached config file before reading the link. The intent must carry data,
        // since `getData()` is used without a null check.
        MConfigSingleton.removeCachedFile(this);
        String url = getIntent().getData().toString();
        if (url.contains("&")) {
            url = url.substring(0, url.lastIndexOf("&"));
        } else {
            if (getIntent().getData().getQuery() == null) {
                url = getIntent().getData().getScheme() + "://" + getIntent().getData().getAuthority() + getIntent().getData().getPath();
            }
        }
        return url;
    }

    @Override
    // Intercept, in order to add login/sync modal
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Only this `setContentView` overload builds the modals, and it does so on every call.
        // Activities using other overloads get no modals.
        loginModal = HLoginModal.initialize(this, this.supportsLoginModal());
        welcomeScreenModal = HWelcomeScreen.initialize(this, this.supportsWelcomeScreenModal());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Observer registration here is paired with removal in onStop, so a stopped activity gets
        // no MLogin updates.
        checkNetworkConnectivity();

        if (MLogin.instance().isConnectEnabled()) {
            MLogin.instance().addObserver(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAppRater != null) {
            mAppRater.onResume();
        }

        if (loginStateHandler != null) {
            // Login changes made while stopped are not delivered through `update`. This call, with
            // the activity as listener, is where such changes are handed to `loginStateHandler`.
            loginStateHandler.handleStateChangeWithHUserIfNecessary(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAppRater != null) {
            mAppRater.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (MLogin.instance().isConnectEnabled()) {
            MLogin.instance().deleteObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAppRater != null) {
            mAppRater.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // When the config disallows exiting with back, the press is ignored.
        if (AppConfig.instance().navigation.exitAppWithBackButton) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a fixed entry before calling super, so the saved state bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // re-launch
        Intent i = new Intent(this, ALauncher.class);
        // Any restore restarts from ALauncher in a new task, with the old task cleared. This
        // activity finishes instead of rebuilding from saved state.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    // ----
    // Observer overrides
    // ----

    @Override
    public void update(Observable sender, Object data) {
        // Only Boolean payloads from MLogin are handled. The Boolean is the new logged-in value;
        // other senders and payloads are ignored.
        if (sender instanceof MLogin && data instanceof Boolean) {
            if (loginStateHandler != null)
                loginStateHandler.handleStateChangeIfNecessary(this, (boolean) data, this);
        }
    }

    /**
     * When login state changes, that will affect the status of the login/sync modal
     *
     * @param newIsLoggedInValue
     */
    @Override
    public void onLoginStateChanged(boolean newIsLoggedInValue) {
        // `loginModal` is set in `setContentView(int)`, so this callback requires that call to
        // have happened.
        loginModal.onLoginStateChanged(newIsLoggedInValue);
        MLogin.instance().onLoginStateChanged(this,newIsLoggedInValue);

        try {
            // Each change posts another timeout without removing earlier ones. This is harmless,
            // because `hideLoader` does nothing once the dialog is cancelled.
            showLoader();
            if (mLoaderTimeoutHandler != null) {
                mLoaderTimeoutHandler.postDelayed(mLoaderTimeoutRunnable, LOADER_TIMEOUT_MS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UDebug.log("Login state changed to [" + newIsLoggedInValue + "]");
    }


    // ----
    // Loader dialog utils
    // ----

    protected void showLoader() {
        // Keeps the current dialog unless there is none or it was cancelled. It is not cancelable,
        // so only `hideLoader` or the timeout closes it.
        if (mLoader == null || mLoader.isCancelled()) {
            mLoader = new MaterialDialog.Builder(this)
                    .progress(true, 0)
                    .content(getString(R.string.dialog_loading))
                    .cancelable(false)
                    .show();
        }
    }

    protected void hideLoader() {
        // Repeated calls are no-ops once the dialog is cancelled.
        if (mLoader != null && !mLoader.isCancelled()) {
            mLoader.cancel();
        }
    }

    // ----
    // Status bar utils
    // ----


    protected void setStatusBarColor(int statusBarColor) {
        // Below Lollipop the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // update the status bar color
            window.setStatusBarColor(statusBarColor);

            // `setSystemUiVisibility` replaces all flags. A light color sets LIGHT_STATUS_BAR for
            // dark icons, while a dark one resets the flags to 0 (VISIBLE).
            if (isColorLight(statusBarColor)) {
                setTheme(R.style.StatusBarTextDark);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                setTheme(R.style.StatusBarTextLight);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Null or empty strings are skipped. An invalid hex string is logged and leaves the status bar
     * unchanged.
     */
    protected void setStatusBarColor(@Nullable String hexColor) {
        if (UString.stringExists(hexColor)) {
            try {
                setStatusBarColor(Color.parseColor(hexColor));
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, "Could not parse status bar hex color: " + hexColor + "  " + e.getMessage());
                UDebug.printExceptionStackTrace(e);
            }
        }
    }

    protected void setWindowBackground(String backgroundColorHex) {
        if (UString.stringExists(backgroundColorHex)) {
            View decorView = getWindow().getDecorView();
            // `parseAndSetBackgroundColor` reports failure by returning false, which is only
            // logged.
            if (!UViews.parseAndSetBackgroundColor(decorView, backgroundColorHex)) {
                Log.e(TAG, "Unable to set the window background :: ");
            }
        }
    }
    // ----
    // RaterDialog utils
    // ----

    protected boolean showRaterDialogIfPossible() {
        // Returns false when no rater exists.
        return mAppRater != null ? mAppRater.showDialogIfPossible() : false;
    }

    // ----
    // Other utils
    // ----

    protected void setStatusBarVisibility(boolean statusBarIsVisible) {
        if (!statusBarIsVisible) {
            UScreen.removeNotificationBar(this);
        } else {
            UScreen.reEnableNotificationBar(this);
        }
    }

    protected boolean shouldCheckLogin() {
        // Subclasses may override; the launcher returns false.
        return !AppConfig.instance().general.isMlPluginAvailable;
    }

    public void checkNetworkConnectivity() {
        // The banner is looked up on every call. Layouts without `message_banner` skip the check.
        sliding_msg_banner = (SlidingMessageBanner)findViewById(R.id.message_banner);
        if (sliding_msg_banner != null) {
            if (!UNetwork.isNetworkAvailable(this)) {
                sliding_msg_banner.showNoNetworkMessage();
            } else {
                sliding_msg_banner.hide();
            }
        }
    }

    protected void showConfigLoadFailureMsgBanner() {
        // TODO ABase.showConfigLoadFailureMsgBanner() implementation.
    }

    /**
     * Computes 1 minus the perceived brightness (0.299R + 0.587G + 0.114B)/255, and treats a
     * result below 0.5 as light. White gives 1 − 255/255 = 0, which is light; black gives 1, which
     * is dark. Grey 128 gives about 0.498, which is light.
     */
    private boolean isColorLight(int color) {
        double luminance = 1 - ( 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/255;
        return luminance < 0.5;
    }



    /**
     * Returns a new list of fragments that are still referenced and currently visible.
     */
    private List<Fragment> getActiveFragments() {
        ArrayList<Fragment> ret = new ArrayList<>();
        for (WeakReference<Fragment> ref : fragList) {
            Fragment f = ref.get();
            if (f != null) {
                if (f.isVisible()) {
                    ret.add(f);
                }
            }
        }
        return ret;
    }

    public HLoginState getLoginStateHandler() {
        return loginStateHandler;
    }

}
