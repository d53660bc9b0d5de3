package com.landaria.ui.tabbar;

import com.landaria.R;

/**
 * The tabs: the web tabs by their place in the config, and the Alerts tab, which comes last and so
 * shares the fifth slot.
 */
public enum TTabItems {
    FIRST(0, R.id.tab_content_first),
    SECOND(1, R.id.tab_content_second),
    THIRD(2, R.id.tab_content_third),
    FOURTH(3, R.id.tab_content_fourth),
    FIFTH(4, R.id.tab_content_fifth),
    ALERTS(4, R.id.tab_content_alerts);

    /** The tab's slot: its index in the config's tab items. */
    public final int position;
    public final int tabContentFrameLayoutId;

    TTabItems(int position, int tabContentFrameLayoutId) {
        this.position = position;
        this.tabContentFrameLayoutId = tabContentFrameLayoutId;
    }
}
