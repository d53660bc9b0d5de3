/*
 * Stand-in for Crashlytics (not served): crash reports go to no server; its log lines go to logcat.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void log(String message) {
        Log.d("Crashlytics", message);
    }
}
