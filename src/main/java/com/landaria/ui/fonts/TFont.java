/*
 * Lazily loads and caches one Typeface per constant from its asset path, with an empty path giving
 * the platform default typeface.
 */
package com.landaria.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;

public enum TFont {

    DEFAULT_ANDROID(""),
    ICON_FONT_AWESOME("fonts/fontawesome_webfont.ttf"),
    MATERIAL_DESIGN("fonts/material_design_iconic_font.ttf");

    private final String path;

    private Typeface mTypeface;

    TFont(String fontPath) {
        this.path = fontPath;
    }

    public Typeface getTypeface(Context ctx) {
        if (ctx == null) {
            // without a context only an already loaded typeface can be returned
            return mTypeface;
        }
        if (mTypeface == null) {
            // Loads at most once per constant; later calls, even with another context, reuse the
            // cached instance.
            mTypeface = path.isEmpty() ? Typeface.DEFAULT : Typeface.createFromAsset(ctx.getAssets(), path);
        }
        return mTypeface;
    }

}
