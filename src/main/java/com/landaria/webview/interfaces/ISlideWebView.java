package com.landaria.webview.interfaces;

import android.webkit.ValueCallback;

/**
 * The app's web view, as the screens and helpers see it.
 */
public interface ISlideWebView {
    void evaluateJavascript(String script, ValueCallback<String> resultCallback);
}
