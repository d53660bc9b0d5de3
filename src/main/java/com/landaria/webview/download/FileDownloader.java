/*
 * Sends each web view download to the system DownloadManager. The file name comes from the URL,
 * the Content-Disposition and the MIME type, and the file is saved in the public Downloads folder
 * with a notification that stays after completion. The request carries the WebView's cookies and
 * user agent, so the server sees the same session as the page.
 */
package com.landaria.webview.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/**
 * The web views' downloads, through the DownloadManager, with the page's cookies.
 */
public class FileDownloader implements DownloadListener {
    private final Activity mActivity;

    public FileDownloader(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // For example, without a Content-Disposition, a URL ending in /report.pdf with type
        // application/pdf gives "report.pdf".
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimeType)
                .addRequestHeader("Cookie", String.valueOf(CookieManager.getInstance().getCookie(url)))
                .addRequestHeader("User-Agent", userAgent)
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
