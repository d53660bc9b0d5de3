package com.landaria.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.landaria.utils.UDebug;

public class WebviewSetup {

    /**
     * Before any web view exists: the pages can be inspected in debuggable builds only.
     */
    public static void setupRightOnLaunch(Activity activity) {
        WebView.setWebContentsDebuggingEnabled(UDebug.isDebuggable());
    }
}
