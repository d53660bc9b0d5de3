package com.landaria.push;

import android.content.Context;

/**
 * Whether the app's main page has been opened in this process.
 */
public class MainPageOpened {
    private static boolean sOpened = false;

    public static boolean isOpened(Context context) {
        return sOpened;
    }

    public static void opened(Context context) {
        sOpened = true;
    }
}
