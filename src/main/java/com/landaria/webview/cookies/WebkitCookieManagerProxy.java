/*
 * Backs java.net's CookieHandler with the WebView's CookieManager through a lazily created shared
 * instance. get returns the manager's cookies for the URI as a single Cookie request header. put
 * stores each value of every Set-Cookie header in a response.
 */
package com.landaria.webview.cookies;

import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * java.net's cookie handler (HttpURLConnection, so Picasso too) over the WebView's cookies.
 */
public class WebkitCookieManagerProxy extends CookieHandler {
    private static WebkitCookieManagerProxy mInstance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized WebkitCookieManagerProxy instance() {
        if (mInstance == null) {
            mInstance = new WebkitCookieManagerProxy();
        }
        return mInstance;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        Map<String, List<String>> ret = new HashMap<>();
        String cookies = CookieManager.getInstance().getCookie(uri.toString());
        if (cookies != null) {
            // With no cookies the map stays empty, so no Cookie header is added.
            ret.put("Cookie", Collections.singletonList(cookies));
        }
        return ret;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            // The key is lower-cased, so "Set-Cookie" and "set-cookie" both match. The null key
            // that HttpURLConnection uses for the status line is skipped.
            if (header.getKey() != null && header.getKey().toLowerCase().startsWith("set-cookie")) {
                for (String cookie : header.getValue()) {
                    CookieManager.getInstance().setCookie(uri.toString(), cookie);
                }
            }
        }
    }
}
