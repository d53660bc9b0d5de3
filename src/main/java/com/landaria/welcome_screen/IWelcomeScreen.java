package com.landaria.welcome_screen;

import android.app.Activity;

/**
 * The welcome modal over a screen.
 */
public interface IWelcomeScreen {
    void showModal();

    void hideModal();

    /** @return true when the modal was showing and the back press closed it */
    boolean onBackPressed(Activity activity);
}
