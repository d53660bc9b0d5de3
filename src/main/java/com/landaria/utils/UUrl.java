package com.landaria.utils;

import android.net.Uri;

import com.landaria.config.entities.AppConfig;

public class UUrl {

    /**
     * The URL's host without "www."; null when it has none.
     */
    public static String getDomain(String url) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        return host != null && host.startsWith("www.") ? host.substring(4) : host;
    }

    public static boolean urlsMatchOnPath(String url1, String url2) {
        return urlsMatchOnPath(url1, url2, false);
    }

    /**
     * Same host (letter case aside) and same path; the scheme, query and fragment don't count.
     *
     * @param ignoreTrailingSlash "/a/" and "/a" (and "" and "/") then match
     */
    public static boolean urlsMatchOnPath(String url1, String url2, boolean ignoreTrailingSlash) {
        if (url1 == null || url2 == null) {
            return false;
        }
        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);
        if (uri1.getHost() == null || !uri1.getHost().equalsIgnoreCase(uri2.getHost())) {
            return false;
        }
        return path(uri1, ignoreTrailingSlash).equals(path(uri2, ignoreTrailingSlash));
    }

    private static String path(Uri uri, boolean ignoreTrailingSlash) {
        String path = uri.getPath() != null ? uri.getPath() : "";
        return ignoreTrailingSlash && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * Whether the URL holds an entry of the config's URL exception list.
     */
    public static boolean isUrlInExceptionList(String url) {
        if (url != null) {
            for (String entry : AppConfig.instance().navigation.urlExceptionList) {
                if (UString.stringExists(entry) && url.contains(entry)) {
                    return true;
                }
            }
        }
        return false;
    }
}
