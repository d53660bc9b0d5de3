package com.landaria.injecting;

import com.landaria.webview.interfaces.ISlideWebView;

/**
 * Code that runs in the app's pages.
 */
public class HCodeInjecting {
    private static HCodeInjecting mInstance;

    public static synchronized HCodeInjecting instance() {
        if (mInstance == null) {
            mInstance = new HCodeInjecting();
        }
        return mInstance;
    }

    /**
     * Runs the code each time a form of the page is submitted. The code is the body of that
     * listener and closes it itself ("});").
     */
    public void injectRawJS(ISlideWebView webView, String js) {
        webView.evaluateJavascript("document.addEventListener('submit', function(event) {" + js, null);
    }
}
