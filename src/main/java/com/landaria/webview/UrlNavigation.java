package com.landaria.webview;

import android.content.Context;
import android.net.Uri;

import com.landaria.config.entities.AppConfig;

/**
 * Tells the site's URLs from the others, and when code may go into a page.
 */
public class UrlNavigation implements IUrlNavigation {

    public UrlNavigation(Context context) {
    }

    /**
     * Internal: the host is the main page's, or one the config counts as internal (letter case
     * aside). A URL without a host (tel:, mailto:) is external.
     */
    public static boolean isInternalUri(Uri uri) {
        String host = uri != null ? uri.getHost() : null;
        if (host == null) {
            return false;
        }
        if (host.equalsIgnoreCase(Uri.parse(AppConfig.instance().general.mainPageURL).getHost())) {
            return true;
        }
        for (String internalHost : AppConfig.instance().navigation.internalHosts) {
            if (host.equalsIgnoreCase(internalHost)) {
                return true;
            }
        }
        return false;
    }

    /** The page's elements don't exist yet when it starts. */
    @Override
    public boolean canInjectCodeOnPageStart() {
        return false;
    }

    @Override
    public boolean canInjectCodeOnPageFinished() {
        return true;
    }
}
