package com.landaria.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug logging that only speaks in debuggable builds.
 */
public class UDebug {
    private static final String TAG = "UDebug";
    private static boolean sDebuggable = false;

    /**
     * Reads the debuggable flag of the application; App calls it at start.
     */
    public static void init(Context context) {
        sDebuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggable() {
        return sDebuggable;
    }

    public static void log(String message) {
        if (sDebuggable) {
            Log.d(TAG, message);
        }
    }

    public static void printExceptionStackTrace(Exception e) {
        if (sDebuggable) {
            e.printStackTrace();
        }
    }
}
