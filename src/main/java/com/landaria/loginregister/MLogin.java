/*
 * A singleton that recognises login, sign-up, success and logout pages by matching URLs against
 * the config's patterns. It asks the site's root URL who is logged in and broadcasts login-state
 * changes. initialize must run first: without the application context the root check returns at
 * once, and state changes are not pushed to the push service. Each path that may change the user
 * ends in notifyIfChanged, which compares HUser with HLoginState's last-known value. Only on a
 * difference does it update that value, the web view client and the push tags, and notify
 * observers.
 */
package com.landaria.loginregister;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfLogin;
import com.landaria.push.HPush;
import com.landaria.utils.UString;
import com.landaria.webview.SlideWebviewClient;
import com.landaria.webview.cookies.HCookies;

import java.io.IOException;
import java.util.Observable;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Login through the site. Its observers hear each change of the login state (a Boolean), on the UI
 * thread.
 */
public class MLogin extends Observable {
    private static MLogin mInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mAppContext;
    /**
     * Guarded by this object's monitor: set in the synchronized check and cleared under the same
     * lock in the runnable posted by checked.
     */
    private boolean mIsChecking = false;

    public static synchronized MLogin instance() {
        if (mInstance == null) {
            mInstance = new MLogin();
        }
        return mInstance;
    }

    /**
     * Seeds the last-known state from whatever HUser holds now, so notifyIfChanged reports only
     * changes made after this call.
     */
    public void initialize(Context context) {
        mAppContext = context.getApplicationContext();
        HLoginState.setLastKnownStateOfLogin(HUser.instance().isLoggedIn());
    }

    public boolean isConnectEnabled() {
        return AppConfig.instance().login.isEnabled;
    }

    /** The login modal shows on start to a logged-out user. */
    public boolean isModalEnabled() {
        return AppConfig.instance().login.isEnabled && AppConfig.instance().login.showLoginOnStart;
    }

    public boolean isLoginUrl(String url) {
        return matches(AppConfig.instance().login.loginUrlPattern, url);
    }

    public boolean isRegisterUrl(String url) {
        return matches(AppConfig.instance().login.registerUrlPattern, url);
    }

    /** A login or sign-up page. */
    public boolean isConnectUrl(String url) {
        return isLoginUrl(url) || isRegisterUrl(url);
    }

    /** The page the site shows once a login succeeded. */
    public boolean isLoginCompleteUrl(String url) {
        ConfLogin login = AppConfig.instance().login;
        return matches(login.loginSuccessPattern, url) || matches(login.signUpSuccessPattern, url);
    }

    public boolean isLogoutCompleteUrl(String url) {
        return matches(AppConfig.instance().login.logoutPattern, url);
    }

    /**
     * Asks the site who is logged in: its plugin names the user in the ml_username header of the
     * remote server root. A check already under way is not doubled.
     */
    public synchronized void checkLoginStateIfNotAlreadyChecking() {
        String root = AppConfig.instance().general.remoteServerRootURL;
        // A running check, a missing context or an empty root URL each skip the request, and then
        // no notification follows either.
        if (mIsChecking || mAppContext == null || !UString.stringExists(root)) {
            return;
        }
        mIsChecking = true;
        // Each check builds a new client that uses HCookies as its cookie jar.
        new OkHttpClient.Builder().cookieJar(new HCookies()).build()
                .newCall(new Request.Builder().url(root).get().header("User-Agent", " Canvas-Android").build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        checked();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            // On success the header value replaces the plugin identifier and is
                            // persisted, even when the header is absent and the value is null. The
                            // user then stays logged in only through a form user id. A failed
                            // response leaves the identifier unchanged.
                            HUser.instance().setMlPluginIdentifier(mAppContext, response.header("ml_username", null));
                        }
                        response.close();
                        checked();
                    }
                });
    }

    /**
     * Both callback paths end here, so the flag is always cleared, on the main thread, before the
     * state is compared.
     */
    private void checked() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MLogin.this) {
                    mIsChecking = false;
                }
                notifyIfChanged();
            }
        });
    }

    public void onUserManuallyLoggedIn() {
        notifyIfChanged();
    }

    public void onUserManuallyLoggedOut() {
        // Without an application context the stored ids are left as they are, and the notify below
        // then finds no change from this call.
        if (mAppContext != null) {
            HUser.instance().setUserId(mAppContext, null);
            HUser.instance().setMlPluginIdentifier(mAppContext, null);
        }
        notifyIfChanged();
    }

    /**
     * A login sends the login-only tags with their choices; a logout sends them all as off.
     */
    public void onLoginStateChanged(Context context, boolean isLoggedIn) {
        HPush.sendLoginBasedTagStatesToOneSignal(context.getApplicationContext(), !isLoggedIn);
    }

    private void notifyIfChanged() {
        boolean isLoggedIn = HUser.instance().isLoggedIn();
        // For example, if the last known state is false and HUser now has an identifier, the state
        // becomes true and observers get Boolean.TRUE. A second call with nothing new then does
        // nothing.
        if (isLoggedIn != HLoginState.getLastKnownStateOfLogin()) {
            HLoginState.setLastKnownStateOfLogin(isLoggedIn);
            SlideWebviewClient.setLastLoginState(isLoggedIn);
            if (mAppContext != null) {
                onLoginStateChanged(mAppContext, isLoggedIn);
            }
            // Observable.notifyObservers does nothing unless setChanged was called first.
            setChanged();
            notifyObservers(isLoggedIn);
        }
    }

    private static boolean matches(Pattern pattern, String url) {
        // A null pattern or URL gives false. matches() needs the whole URL to match, so a pattern
        // "login" does not match "/login".
        return pattern != null && url != null && pattern.matcher(url).matches();
    }
}
