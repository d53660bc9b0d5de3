/*
 * Lets OkHttp read and write cookies in the WebView's CookieManager, so network calls and pages
 * share one session. saveFromResponse stores each response cookie under the request URL;
 * loadForRequest turns the manager's cookie string back into OkHttp cookies.
 */
package com.landaria.webview.cookies;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * One cookie store for the web views and OkHttp: the WebView's CookieManager.
 */
public class HCookies implements CookieJar {

    public static void enable(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (Cookie cookie : cookies) {
            cookieManager.setCookie(url.toString(), cookie.toString());
        }
        // One flush per response, after all its cookies are set, so they reach persistent storage.
        cookieManager.flush();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> ret = new ArrayList<>();
        String cookies = CookieManager.getInstance().getCookie(url.toString());
        if (cookies != null) {
            // For example, "a=1; b=2" splits into "a=1" and "b=2", and each is parsed against the
            // request URL; pieces that don't parse are dropped.
            for (String cookie : cookies.split(";")) {
                Cookie parsed = Cookie.parse(url, cookie.trim());
                if (parsed != null) {
                    ret.add(parsed);
                }
            }
        }
        return ret;
    }
}
