/*
 * Holds the advertising section of the app configuration, filled by Gson from keys such as
 * Advertising_Enabled, and normalizes it in validateFields. The nested enums match the free-text
 * platform, banner position and banner screen strings from that config against fixed values by
 * case-insensitive comparison.
 */
package com.landaria.config.entities;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.landaria.utils.UString;

public class ConfAds extends ConfBase {
    @SerializedName("Advertising_Enabled") public Boolean isEnabled;
    @SerializedName("Advertising_Platform") public String advertisingPlatform;

    @SerializedName("Android_Phone_Banner_Unit_Id") public String androidPhoneBannerUnitId;
    @SerializedName("Android_Tablet_Banner_Unit_Id") public String androidTabletBannerUnitId;
    @SerializedName("Android_Interstitial_Unit_Id") public String androidInterstitialUnitId;

    @SerializedName("Android_Interstitial_Interval") public Integer androidInterstitialInterval;
    @SerializedName("Android_Banner_Position") public String androidBannerPosition;
    @SerializedName("Banner_Screen_Locations") public String[] bannerScreens;
    @SerializedName("Banner_Background_Color") public String bannerBckgndColor;

    /**
     * Each field is replaced by the result of AppConfig.checkAndConfigure, so after this call
     * callers should read the fields, not the raw JSON.
     */
    @Override
    public void validateFields() {
        isEnabled = AppConfig.checkAndConfigure(isEnabled);
        advertisingPlatform = AppConfig.checkAndConfigure(advertisingPlatform);

        androidPhoneBannerUnitId = AppConfig.checkAndConfigure(androidPhoneBannerUnitId);
        androidTabletBannerUnitId = AppConfig.checkAndConfigure(androidTabletBannerUnitId);
        androidInterstitialUnitId = AppConfig.checkAndConfigure(androidInterstitialUnitId);

        androidInterstitialInterval = AppConfig.checkAndConfigure(androidInterstitialInterval);
        androidBannerPosition = AppConfig.checkAndConfigure(androidBannerPosition);

        // A missing array becomes empty rather than null, so callers can loop over bannerScreens
        // without a null check.
        if (bannerScreens == null) {
            bannerScreens = new String[0];
        } else {
            bannerScreens = AppConfig.checkAndConfigure(bannerScreens);
        }

        // "#ffffff" is passed as the fallback that validateColor may return for this colour.
        bannerBckgndColor = AppConfig.validateColor(bannerBckgndColor, "#ffffff");
    }

    /**
     * Each constant carries the display string used for comparison, such as "Admob" for ADMOB.
     */
    public enum TAdPlatforms {
        MOPUB("Mopub"),
        ADMOB("Admob"),
        DFP("DFP");

        public String type;

        private TAdPlatforms(String value) { type = value; }

        /**
         * Comparison ignores case, so "admob" and "ADMOB" both match ADMOB. Input that
         * UString.stringExists rejects returns false.
         */
        public boolean isOfType(String checkingType) {
            if (!UString.stringExists(checkingType)) return false;

            return type.toLowerCase().equals(checkingType.toLowerCase());
        }
    }

    public enum TBannerPositions {
        TOP("top"),
        BOTTOM("bottom"),
        BOTH("both");

        public String position;
        private TBannerPositions(String position) {
            this.position = position;
        }

        public boolean isOfType(String checkingType) {
            if (!UString.stringExists(checkingType)) return false;

            return position.toLowerCase().equals(checkingType.toLowerCase());
        }

        /**
         * Checks TOP, then BOTTOM, then BOTH, and returns null when none match. For example,
         * "Bottom" yields BOTTOM and "middle" yields null.
         */
        @Nullable
        public static TBannerPositions getPositionFromType(String bannerPosition) {
            if (TOP.isOfType(bannerPosition)) {
                return TOP;
            }
            if (BOTTOM.isOfType(bannerPosition)) {
                return BOTTOM;
            }
            if (BOTH.isOfType(bannerPosition)) {
                return BOTH;
            }

            return null;
        }
    }

    /**
     * LINKS matches the config string "InternalLinks", not "Links".
     */
    public enum TBannerScreens {
        HOME("Home"),
        PUSH_DETAILS("PushDetails"),
        LINKS("InternalLinks");

        public String type;
        private TBannerScreens(String type) { this.type = type; }

        public boolean isOfType(String checkingType) {
            if (!UString.stringExists(checkingType)) return false;

            return type.toLowerCase().equals(checkingType.toLowerCase());
        }
    }
}
