/*
 * Puts the configured ad banner into the top and bottom banner containers of a screen. setupBanner
 * reads the ad config from the AppConfig singleton, checks that the current activity is one of the
 * listed screens and finds which position applies. It then calls showBanner once per container.
 * showBanner clears the container and either hides it or fills it with a new AdView whose unit id
 * depends on the device's smallest width.
 */
package com.landaria.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfAds;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.activities.APushDetails;

/**
 * The ad banner of a screen, where the config's ads name it: at the top, the bottom or both, in the
 * screen's ad_banner_top and ad_banner_bottom containers.
 */
public class HAds {
    /**
     * Created lazily by instance(), so there is one HAds per process.
     */
    private static HAds mInstance;

    /**
     * Synchronized so that two threads calling it at the same time cannot each create an instance.
     */
    public static synchronized HAds instance() {
        if (mInstance == null) {
            mInstance = new HAds();
        }
        return mInstance;
    }

    /**
     * Call it after the activity's layout is set: before that, findViewById gives null and
     * showBanner skips that container.
     */
    public void setupBanner(Activity activity) {
        ViewGroup top = (ViewGroup) activity.findViewById(R.id.ad_banner_top);
        ViewGroup bottom = (ViewGroup) activity.findViewById(R.id.ad_banner_bottom);
        ConfAds ads = AppConfig.instance().ads;
        ConfAds.TBannerPositions position = ConfAds.TBannerPositions.getPositionFromType(ads.androidBannerPosition);
        // Disabled ads, an unknown position or an unlisted screen make both calls below hide their
        // containers.
        boolean shown = ads.isEnabled && position != null && isScreenListed(activity, ads.bannerScreens);

        // Position TOP shows only the top container and BOTTOM only the bottom one; any other
        // non-null position shows both.
        showBanner(activity, top, shown && position != ConfAds.TBannerPositions.BOTTOM);
        showBanner(activity, bottom, shown && position != ConfAds.TBannerPositions.TOP);
    }

    private void showBanner(Activity activity, ViewGroup container, boolean shown) {
        if (container == null) {
            return;
        }
        // Clears any banner from an earlier call, so running setupBanner again never stacks two
        // banners in one container.
        container.removeAllViews();
        container.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            ConfAds ads = AppConfig.instance().ads;
            // 600dp smallest width is the tablet threshold: a 360dp phone gets the phone unit id,
            // and a 720dp tablet gets the tablet one.
            boolean isTablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
            AdView banner = new AdView(activity);
            banner.setAdUnitId(isTablet ? ads.androidTabletBannerUnitId : ads.androidPhoneBannerUnitId);
            container.setBackgroundColor(Color.parseColor(ads.bannerBckgndColor));
            container.addView(banner);
            banner.loadAd();
        }
    }

    private boolean isScreenListed(Activity activity, String[] screens) {
        // Only AMain, APushDetails and ALink map to a screen type, so any other activity is never
        // listed and gets no banner.
        ConfAds.TBannerScreens screen = activity instanceof AMain ? ConfAds.TBannerScreens.HOME
                : activity instanceof APushDetails ? ConfAds.TBannerScreens.PUSH_DETAILS
                : activity instanceof ALink ? ConfAds.TBannerScreens.LINKS : null;
        if (screen != null) {
            for (String listed : screens) {
                if (screen.isOfType(listed)) {
                    return true;
                }
            }
        }
        return false;
    }
}
