package com.landaria.webview;

public interface IUrlNavigation {

    enum AvailabilityStatus {
        UNAVAILABLE_NO_NETWORK,
        UNAVAILABLE_ERROR
    }

    /** Whether code may be injected into a page as soon as it starts loading. */
    boolean canInjectCodeOnPageStart();

    /** Whether code may be injected into a page once it has loaded. */
    boolean canInjectCodeOnPageFinished();
}
