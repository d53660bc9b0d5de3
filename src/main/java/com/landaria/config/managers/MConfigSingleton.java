/*
 * Passes the context to the base configuration manager and adds no behaviour of its own.
 */
package com.landaria.config.managers;

import android.content.Context;

public class MConfigSingleton extends MConfigSingletonBase {

    public MConfigSingleton(Context context) {
        super(context);
    }
}
