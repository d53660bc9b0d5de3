package com.landaria.redirect;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * A screen that can be sent on to another page.
 */
public interface IRedirect {
    void onRedirectRequired(TRedirect type, @Nullable Map<String, String> options);

    /** A page opened from originalUrl ended on redirectedUrl. */
    void onPageChanged(String originalUrl, String redirectedUrl);

    /** The welcome screen's button: the user goes on into the app. */
    void onConfirmButtonClicked();
}
