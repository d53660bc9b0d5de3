package com.landaria.ui.tabbar;

import com.landaria.config.entities.ConfTabItem;

/**
 * The screen of the tab bar.
 */
public interface ITabBarListener {
    /** Makes the content of a tab, in its frame. */
    void setTabContentForTabType(TTabItems tabType, ConfTabItem item, boolean singleContent);

    void onTabSelected(TTabItems tabType);

    void setStatusBarColorForTab(String hexColor);

    /**
     * @param translationY how far the bar is slid down, out of sight
     * @param height       how much of it shows
     */
    void onTabBarStateChanged(int translationY, int height, int barHeight, int shadowHeight, boolean force);

    void onTabBarHeightChanged(int height);
}
