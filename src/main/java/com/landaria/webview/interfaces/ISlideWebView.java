package com.landaria.webview.interfaces;

import android.webkit.ValueCallback;

/**
 * The app's web view, as the screens and helpers see it.
 */
public interface ISlideWebView {
    String getUrl();

    void loadUrl(String url);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);
}
