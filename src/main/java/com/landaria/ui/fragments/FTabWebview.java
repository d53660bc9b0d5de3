/*
 * The web page fragment of one tab, built with its tab type and config item; the item's URL
 * becomes the page's URL.
 */
package com.landaria.ui.fragments;

import android.annotation.SuppressLint;

import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.tabbar.TTabItems;

/**
 * The web page of a tab.
 */
public class FTabWebview extends FWebViewAbstract {
    private ConfTabItem mItem;

    /**
     * The no-argument form has no item or URL, so it neither preloads nor ties a tab item to its
     * page.
     */
    public FTabWebview() {
    }

    @SuppressLint("ValidFragment")
    public FTabWebview(TTabItems tabType, ConfTabItem item) {
        tabItemAnchor = tabType;
        mItem = item;
        mUrl = item.url;
    }

    @Override
    protected ConfTabItem getConfTabItem() {
        return mItem;
    }

    public boolean isTabPreload() {
        // An instance built without an item never counts as preloading.
        return mItem != null && mItem.preload;
    }
}
