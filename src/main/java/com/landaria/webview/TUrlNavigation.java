package com.landaria.webview;

/**
 * Whether a URL belongs to the site (INTERNAL) or not (EXTERNAL).
 */
public enum TUrlNavigation {
    INTERNAL,
    EXTERNAL
}
