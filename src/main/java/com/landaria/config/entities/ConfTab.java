/*
 * Tab section: whether the tab menu shows, and the tab items. validateFields drops null items and
 * cuts the list to its first five, so a sixth item is lost. It then validates each remaining item.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConfTab extends ConfBase {
    @SerializedName("Show_Tab_Menu") public Boolean showTabMenu;
    /** At most five; the Alerts tab, when there is one, comes last. */
    @SerializedName("Tab_Items") public ArrayList<ConfTabItem> items;

    @Override
    public void validateFields() {
        showTabMenu = AppConfig.checkAndConfigure(showTabMenu);
        items = AppConfig.checkAndConfigure(items);
        while (items.size() > 5) {
            items.remove(items.size() - 1);
        }
        for (ConfTabItem item : items) {
            item.validateFields();
        }
    }
}
