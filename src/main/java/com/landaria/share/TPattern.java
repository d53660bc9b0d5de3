/*
 * Classifies a URL by matching it against fixed lists of regular expressions, one list per
 * constant, compiled once when each constant is created. `getType` checks the constants in a fixed
 * order (FB, TWITTER, WHATSAPP, EMAIL, PHONE) and returns the first that matches, or null when
 * none does.
 */
package com.landaria.share;

import android.support.annotation.Nullable;

import com.landaria.utils.UString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

enum TPattern {
    FB (
            "https?://([-\\w]+\\.)*facebook\\.com/dialog/share.*",
            "https?://([-\\w]+\\.)*facebook\\.com/sharer/sharer.php.*",
            "http?://([-\\w]+\\.)*facebook\\.com/sharer.php.*",
            "https?://([-\\w]+\\.)*facebook\\.com/dialog/feed.*"
    ),
    TWITTER (
            "https?://([-\\w]+\\.)*twitter\\.com/share.*",
            "https?://([-\\w]+\\.)*twitter\\.com/intent/tweet.*"
    ),
    WHATSAPP (
            "whatsapp://send?.*"
    ),
    PHONE (
            "tel:?.*"
    ),
    EMAIL (
            "mailto:?.*"
    );

    /**
     * Holds the compiled patterns for this constant, filled by the constructor in declaration
     * order.
     */
    public ArrayList<Pattern> patterns = new ArrayList<>();

    TPattern(String... patterns) {
        for (String pattern : patterns) {
            this.patterns.add(Pattern.compile(pattern));
        }
    }

    public boolean matches(String url) {
        if (UString.stringExists(url)) {
            for (Pattern pattern : patterns) {
                if (pattern.matcher(url).matches()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Nullable
    public static TPattern getType(String url) {
        // The order decides ties: EMAIL is tried before PHONE, so a URL that matches both comes
        // back as EMAIL.
        if (UString.stringExists(url)) {
            if (FB.matches(url)) {
                return FB;
            } else if (TWITTER.matches(url)) {
                return TWITTER;
            } else if (WHATSAPP.matches(url)) {
                return WHATSAPP;
            } else if (EMAIL.matches(url)) {
                return EMAIL;
            } else if (PHONE.matches(url)) {
                return PHONE;
            }
        }

        return null;
    }
}
