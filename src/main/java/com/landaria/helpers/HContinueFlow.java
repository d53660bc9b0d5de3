package com.landaria.helpers;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The initialisations that must all be ready before the launch flow goes on.
 */
public class HContinueFlow {

    public enum ContinueInitialization {
        CONFIG_CONTINUE
    }

    private final Map<ContinueInitialization, Boolean> mReady = new LinkedHashMap<>();

    public void addInitialization(ContinueInitialization initialization) {
        mReady.put(initialization, false);
    }

    /**
     * @param intent what the initialisation would hand on to the flow; none does yet
     */
    public void setReadyInitialization(ContinueInitialization initialization, Intent intent) {
        mReady.put(initialization, true);
    }

    public boolean isAllInitializationsReady() {
        return !mReady.containsValue(false);
    }
}
