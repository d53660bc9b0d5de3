/*
 * Holds the whole app configuration parsed from JSON by Gson, one field per top-level section,
 * plus a static current instance. fromJson parses the JSON and swaps each missing section for a
 * new empty one. It then calls validateFields on every section, so no section field is null
 * afterwards; setInstance makes such a config the current one. The static checkAndConfigure,
 * validateColor and compilePattern helpers are what the sections' validateFields use to turn null,
 * blank or invalid values into defaults.
 */
package com.landaria.config.entities;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The app's config, one part per top-level key of the config JSON. Until a config is loaded the
 * instance holds every part with its defaults.
 */
public class AppConfig {
    /**
     * Parsing "{}" gives every section its defaults, so instance() is usable before any real
     * config is set.
     */
    private static AppConfig mInstance = fromJson("{}");

    @SerializedName("General") public ConfGeneral general;
    @SerializedName("Styling") public ConfStyling styling;
    @SerializedName("Navigation") public ConfNavigation navigation;
    @SerializedName("Login") public ConfLogin login;
    @SerializedName("Tab") public ConfTab tab;
    @SerializedName("Push_Notifications") public ConfPushNotifications pushNotifications;
    @SerializedName("Analytics") public ConfAnalytics analytics;
    @SerializedName("Ads") public ConfAds ads;
    @SerializedName("Welcome_Screen") public ConfWelcomeScreen welcomeScreen;
    @SerializedName("App_Rater") public ConfAppRater appRater;

    public static AppConfig instance() {
        return mInstance;
    }

    /**
     * Expects a config built by fromJson; a config built any other way may hold null sections.
     */
    public static void setInstance(AppConfig config) {
        mInstance = config;
    }

    /**
     * Parses a config and validates every part; throws com.google.gson.JsonParseException on a
     * malformed one.
     */
    public static AppConfig fromJson(String json) {
        AppConfig config = new Gson().fromJson(json, AppConfig.class);
        // Gson returns null for empty or whitespace-only input, so that case raises the same
        // exception as malformed JSON.
        if (config == null) {
            throw new com.google.gson.JsonParseException("empty config");
        }
        config.general = validate(config.general, new ConfGeneral());
        config.styling = validate(config.styling, new ConfStyling());
        config.navigation = validate(config.navigation, new ConfNavigation());
        config.login = validate(config.login, new ConfLogin());
        config.tab = validate(config.tab, new ConfTab());
        config.pushNotifications = validate(config.pushNotifications, new ConfPushNotifications());
        config.analytics = validate(config.analytics, new ConfAnalytics());
        config.ads = validate(config.ads, new ConfAds());
        config.welcomeScreen = validate(config.welcomeScreen, new ConfWelcomeScreen());
        config.appRater = validate(config.appRater, new ConfAppRater());
        return config;
    }

    private static <T extends ConfBase> T validate(T part, T emptyPart) {
        // A new empty part has all-null fields, so its validateFields fills in every default.
        T ret = part != null ? part : emptyPart;
        ret.validateFields();
        return ret;
    }

    public static Boolean checkAndConfigure(Boolean value) {
        // Example: a null flag becomes false, and true stays true.
        return value != null ? value : false;
    }

    public static Integer checkAndConfigure(Integer value) {
        // Example: a null number becomes 0, and 7 stays 7.
        return value != null ? value : 0;
    }

    public static String checkAndConfigure(String value) {
        // Example: null becomes an empty string, and "  abc " becomes "abc".
        return value != null ? value.trim() : "";
    }

    /**
     * Null entries become empty strings.
     */
    public static String[] checkAndConfigure(String[] values) {
        if (values == null) {
            // A new empty array, so callers can loop over the result without a null check.
            return new String[0];
        }
        String[] ret = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            ret[i] = checkAndConfigure(values[i]);
        }
        return ret;
    }

    /**
     * The colour when Color.parseColor takes it, else the fallback.
     */
    public static String validateColor(String color, String fallback) {
        try {
            // parseColor is called only to test the string; any RuntimeException, for null as for
            // a malformed string, yields the fallback.
            Color.parseColor(color);
            return color;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * The compiled regex; null for a missing or invalid one.
     */
    public static Pattern compilePattern(String regex) {
        if (regex == null || regex.trim().isEmpty()) {
            return null;
        }
        try {
            // Trimmed so that spaces around the regex in the JSON do not become part of the
            // pattern.
            return Pattern.compile(regex.trim());
        } catch (PatternSyntaxException e) {
            return null;
        }
    }

    /**
     * A list without its null entries; an empty list for a missing one.
     */
    public static <T> ArrayList<T> checkAndConfigure(List<T> values) {
        // Always a new list, so callers can change the result without touching the list Gson
        // built.
        ArrayList<T> ret = new ArrayList<>();
        if (values != null) {
            for (T value : values) {
                if (value != null) {
                    ret.add(value);
                }
            }
        }
        return ret;
    }
}
