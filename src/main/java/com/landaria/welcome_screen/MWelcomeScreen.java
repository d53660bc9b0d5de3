/*
 * Decides whether the welcome modal should show, from the config's enabled flag and a persisted
 * flag. HWelcomeScreen sets that flag through the package-private onModalShown. The singleton is
 * created on first use.
 */
package com.landaria.welcome_screen;

import android.content.Context;

import com.landaria.config.entities.AppConfig;
import com.landaria.ws.utils.UPersistent;

/**
 * Whether the welcome modal is to show: the config enables it, and it shows once.
 */
public class MWelcomeScreen {
    private static final String PERSIST_SHOWN = "welcome_screen_shown";
    private static MWelcomeScreen mInstance;

    public static synchronized MWelcomeScreen instance() {
        if (mInstance == null) {
            mInstance = new MWelcomeScreen();
        }
        return mInstance;
    }

    public boolean isModalEnabled(Context context) {
        // Example: enabled and never shown gives true; enabled but already shown gives false.
        return AppConfig.instance().welcomeScreen.isEnabled && !UPersistent.getBoolean(context, PERSIST_SHOWN, false);
    }

    void onModalShown(Context context) {
        UPersistent.setBoolean(context, true, PERSIST_SHOWN);
    }
}
