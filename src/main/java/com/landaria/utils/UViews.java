package com.landaria.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class UViews {

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static void makeVisible(View view) {
        setVisibility(true, view);
    }

    public static void makeGone(View view) {
        setVisibility(false, view);
    }

    /**
     * VISIBLE or GONE for every view given; null views are skipped.
     */
    public static void setVisibility(boolean visible, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * False, with the background unchanged, when the hex colour can't be parsed.
     */
    public static boolean parseAndSetBackgroundColor(View view, String hexColor) {
        try {
            view.setBackgroundColor(Color.parseColor(hexColor));
            return true;
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return false;
        }
    }
}
