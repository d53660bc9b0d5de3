package com.landaria.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.landaria.analytics.HAnalytics;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;

/**
 * Share links of the pages (Facebook and Twitter shares, WhatsApp, mailto, tel) go to their app or
 * dialer, between the screen's onShareStarted and onShareFinished.
 */
public class HShare {

    /**
     * @return false, with nothing done, for a URL that is no share link
     */
    public static boolean handleShareUrl(Context context, ISplashscreenCommunicator screen, String url) {
        TPattern type = TPattern.getType(url);
        if (type == null) {
            return false;
        }
        Intent intent;
        switch (type) {
            case PHONE:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                break;
            case EMAIL:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                break;
            default:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                break;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        screen.onShareStarted(url);
        boolean success = true;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            success = false;
        }
        HAnalytics.instance().trackShare(type.name().toLowerCase(), url);
        screen.onShareFinished(success);
        return true;
    }
}
