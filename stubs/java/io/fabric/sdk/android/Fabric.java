/*
 * Stand-in for Fabric (not served): remembers that it was started with its kits.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric sInstance;

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }
}
