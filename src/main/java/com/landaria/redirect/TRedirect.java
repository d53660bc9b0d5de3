package com.landaria.redirect;

public enum TRedirect {
    /** Open the page of the option TRedirectKey.URL. */
    URL
}
