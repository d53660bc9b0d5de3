/*
 * Reads and writes booleans, ints and strings in the private "persistent" SharedPreferences file,
 * which is looked up from the given context on each call. Getters return the given default when
 * the key is missing.
 */
package com.landaria.ws.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's persisted values, in one SharedPreferences file. Setters take the value before the key.
 */
public class UPersistent {
    private static final String PREFS_NAME = "persistent";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, boolean value, String key) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // Reading a key that was stored with another type makes SharedPreferences throw
        // ClassCastException.
        return prefs(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, int value, String key) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String value, String key) {
        prefs(context).edit().putString(key, value).apply();
    }
}
