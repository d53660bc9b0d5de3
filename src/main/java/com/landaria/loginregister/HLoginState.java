package com.landaria.loginregister;

import android.content.Context;

/**
 * The login state a screen last knew: its listener hears only of a change.
 */
public class HLoginState {
    /** The login state last known in the app, whichever screen learned it. */
    private static boolean sLastKnownStateOfLogin = false;

    private boolean mIsLoggedIn;

    public HLoginState(boolean isLoggedIn) {
        mIsLoggedIn = isLoggedIn;
    }

    public static void setLastKnownStateOfLogin(boolean isLoggedIn) {
        sLastKnownStateOfLogin = isLoggedIn;
    }

    public static boolean getLastKnownStateOfLogin() {
        return sLastKnownStateOfLogin;
    }

    public void handleStateChangeIfNecessary(Context context, boolean isLoggedIn, ILoginStateChanged listener) {
        if (isLoggedIn != mIsLoggedIn) {
            mIsLoggedIn = isLoggedIn;
            setLastKnownStateOfLogin(isLoggedIn);
            listener.onLoginStateChanged(isLoggedIn);
        }
    }

    public void handleStateChangeWithHUserIfNecessary(Context context, ILoginStateChanged listener) {
        handleStateChangeIfNecessary(context, HUser.instance().isLoggedIn(), listener);
    }
}
