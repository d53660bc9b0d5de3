/*
 * Changes an activity's window chrome: one call asks for no title bar, and the full-screen flag is
 * added to hide the notification bar and cleared to show it again.
 */
package com.landaria.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class UScreen {

    /**
     * Must run before the content view is set.
     */
    public static void removeTitleBar(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void removeNotificationBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void reEnableNotificationBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
