package com.landaria.ui.fragments.interfaces;

import android.view.View;

/**
 * What the pages of the Alerts tab ask of it.
 */
public interface IAlertsTabChildrenCommunicator {
    void showClearAllOverlay(View.OnClickListener clearAllClickListener);

    void hideClearAllOverlay();

    void openUrlFromPush(String url);
}
