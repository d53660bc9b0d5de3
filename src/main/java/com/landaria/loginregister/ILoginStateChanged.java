/*
 * Lets a screen hear the new login state when it changes.
 */
package com.landaria.loginregister;

public interface ILoginStateChanged {
    void onLoginStateChanged(boolean isLoggedIn);
}
