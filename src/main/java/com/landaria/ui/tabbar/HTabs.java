/*
 * Builds and drives the main screen's bottom TabLayout from AppConfig's tab items. setupTabs maps
 * each item to a TTabItems slot, has the listener make its content, hides unused frames, styles
 * the bar and selects the first tab. Selection goes through the TabLayout's listener into select,
 * which shows only that tab's frame, slides the bar fully back, notifies the listener and logs a
 * screen view. The scroll methods keep mOffset between 0 and the bar height and report it through
 * contentViewChanged so the content can follow. setupTabs must run before any method that touches
 * tab_bar.
 */
package com.landaria.ui.tabbar;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.landaria.R;
import com.landaria.analytics.HAnalytics;
import com.landaria.cache.HRemoteImageCache;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.utils.UMisc;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;

import java.io.File;
import java.util.ArrayList;

/**
 * The tab bar at the bottom of the main screen, made from the config's tab items. The selected
 * tab's frame shows; the bar slides away while a page scrolls down and comes back when it scrolls
 * up.
 */
public class HTabs {
    private final Activity mActivity;
    private final ITabBarListener mListener;
    /**
     * This parallels mItems: index i holds the tab type of config item i.
     */
    private final ArrayList<TTabItems> mTypes = new ArrayList<>();
    private ArrayList<ConfTabItem> mItems = new ArrayList<>();
    private TabLayout tab_bar;
    /**
     * The index in mTypes and mItems of the selected tab.
     */
    private int mCurrent = 0;
    /**
     * Pixels the bar is slid down: 0 shows it fully, and the bar height hides it.
     */
    private int mOffset = 0;
    /**
     * While this is true, scrolling leaves the bar where it is.
     */
    private boolean mIsFullscreen = false;
    private boolean mInitialized = false;

    public HTabs(Activity activity, ITabBarListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Call this once; a second call appends to mTypes and adds every tab again.
     */
    public void setupTabs(Activity activity) {
        tab_bar = (TabLayout) activity.findViewById(R.id.tab_bar);
        mItems = AppConfig.instance().tab.items;
        for (int i = 0; i < mItems.size(); i++) {
            ConfTabItem item = mItems.get(i);
            // An Alerts item gets ALERTS, and any other item gets the slot of its index, so item 2
            // gets THIRD; an index past the six constants throws.
            TTabItems type = ConfTabItem.JsonTabItemType.ALERTS.isType(item.tabType) ? TTabItems.ALERTS : TTabItems.values()[i];
            mTypes.add(type);
            // The last argument tells the listener whether this is the only tab.
            mListener.setTabContentForTabType(type, item, mItems.size() == 1);
            // Tabs are added unselected; jumpToFirstTab then selects the first one, which fires
            // onTabSelected.
            tab_bar.addTab(tab_bar.newTab().setText(item.label), false);
        }
        // Frames of slots that have no config item are hidden so they take no space.
        for (TTabItems type : TTabItems.values()) {
            if (!mTypes.contains(type)) {
                activity.findViewById(type.tabContentFrameLayoutId).setVisibility(View.GONE);
            }
        }
        styleTabBar();
        setTabIcons();
        tab_bar.setVisibility(AppConfig.instance().tab.showTabMenu ? View.VISIBLE : View.GONE);
        tab_bar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in height is reported, not a move or a width change.
                if (bottom - top != oldBottom - oldTop) {
                    mListener.onTabBarHeightChanged(getTabBarH());
                }
            }
        });
        tab_bar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reselection does nothing here; selectTab handles a reselect by calling select
                // itself.
                select(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mInitialized = true;
        jumpToFirstTab();
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public TTabItems getCurrentSelectedTab() {
        // Null before setupTabs or when the config has no items.
        return mTypes.isEmpty() ? null : mTypes.get(mCurrent);
    }

    public String getCurSelectedTabLabel() {
        // This throws when the config has no items.
        return mItems.get(mCurrent).label;
    }

    public String getUrlForTabType(TTabItems tabType) {
        int index = mTypes.indexOf(tabType);
        // A tab type missing from the config gives an empty string, not null.
        return index >= 0 ? mItems.get(index).url : "";
    }

    public void jumpToFirstTab() {
        selectTab(0);
    }

    public void jumpToAlertsTab() {
        // With no Alerts tab, indexOf gives -1, which selectTab ignores.
        selectTab(mTypes.indexOf(TTabItems.ALERTS));
    }

    /** The tab bar keeps no history of its own. */
    public boolean onBackPress() {
        return false;
    }

    /**
     * Selects the other tab whose page the URL is (its pattern, else its URL's path).
     */
    public boolean switchToTabWithUrl(String url) {
        for (int i = 0; i < mItems.size(); i++) {
            ConfTabItem item = mItems.get(i);
            // The current tab is skipped, and Alerts is never a target.
            if (i == mCurrent || mTypes.get(i) == TTabItems.ALERTS) {
                continue;
            }
            // An empty pattern falls back to comparing URL paths; otherwise the whole URL must
            // match the pattern, not just part of it.
            boolean isTabUrl = item.urlRegexPattern.pattern().isEmpty()
                    ? UUrl.urlsMatchOnPath(item.url, url, true) : item.urlRegexPattern.matcher(url).matches();
            if (isTabUrl) {
                // The first matching tab in config order wins.
                selectTab(i);
                return true;
            }
        }
        return false;
    }

    /**
     * The tab of that URL looks selected only while its own page is the one shown.
     */
    public void changeTabState(boolean isOnTabPage, String tabUrl) {
        // The TabLayout's first child is its tab strip, with one child view per tab; selected
        // state is set on it directly, so it can differ from the TabLayout's own selection.
        ViewGroup strip = (ViewGroup) tab_bar.getChildAt(0);
        for (int i = 0; i < mItems.size() && i < strip.getChildCount(); i++) {
            // Every tab with that URL is updated, but only the current one can look selected, and
            // only while isOnTabPage is true.
            if (mItems.get(i).url.equals(tabUrl)) {
                strip.getChildAt(i).setSelected(isOnTabPage && i == mCurrent);
            }
        }
    }

    /** The icons downloaded meanwhile, and the status bar, which the splash hid. */
    public void onInitialLoadingFinished() {
        setTabIcons();
        mListener.setStatusBarColorForTab(AppConfig.instance().styling.statusBarColor);
    }

    public void contentViewChanged() {
        contentViewChanged(false);
    }

    /** Tells the shown content where the bar is. */
    public void contentViewChanged(boolean force) {
        if (!mTypes.isEmpty()) {
            int barHeight = getTabBarH();
            // Reports slide, visible part, full height and zero shadow; a 150-pixel bar slid 50
            // gives 50, 100, 150.
            mListener.onTabBarStateChanged(mOffset, barHeight - mOffset, barHeight, 0, force);
        }
    }

    public void fullyShowTabBarOnScroll(boolean animate) {
        setOffset(0, animate);
    }

    public void onWebViewVerticalScrolled(int dy) {
        // A bar that is hidden or not yet measured (height 0) is left alone. Otherwise positive dy
        // slides it further out, clamped: height 150, offset 100 and dy 80 give 150.
        if (!mIsFullscreen && getTabBarH() > 0) {
            setOffset(Math.max(0, Math.min(getTabBarH(), mOffset + dy)), false);
        }
    }

    /** The bar ends fully shown or fully hidden, whichever is nearer. */
    public void onWebViewStoppedScrolling() {
        if (!mIsFullscreen && getTabBarH() > 0) {
            // Snaps to the nearer end: at height 150, offset 80 is over 75 and hides the bar,
            // while offset 75 shows it again.
            setOffset(mOffset > getTabBarH() / 2 ? getTabBarH() : 0, true);
        }
    }

    public void onFullscreenToggled(boolean enterFullscreen) {
        mIsFullscreen = enterFullscreen;
        // Leaving full screen brings the bar fully back at once; entering it only freezes the bar
        // where it is.
        if (!enterFullscreen) {
            fullyShowTabBarOnScroll(false);
        }
    }

    public void setTabBarVisibility(boolean visible) {
        tab_bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The height reads 0 when hidden, so the listener learns the bar takes no space.
        mListener.onTabBarHeightChanged(getTabBarH());
    }

    public int getTabBarH() {
        // Only a visible, laid-out bar counts: 0 before setupTabs, when hidden, or before its
        // first layout.
        return tab_bar != null && tab_bar.getVisibility() == View.VISIBLE ? tab_bar.getHeight() : 0;
    }

    private void selectTab(int index) {
        // Out-of-range indexes, including -1, are ignored.
        if (index >= 0 && index < tab_bar.getTabCount()) {
            TabLayout.Tab tab = tab_bar.getTabAt(index);
            // select() on an already selected tab fires only onTabReselected, which does nothing,
            // so select is called directly to still refresh frames and notify.
            if (tab.isSelected()) {
                select(index);
            } else {
                tab.select();
            }
        }
    }

    private void select(int index) {
        mCurrent = index;
        for (int i = 0; i < mTypes.size(); i++) {
            // Other frames go INVISIBLE, not GONE, so they keep their size while hidden.
            mActivity.findViewById(mTypes.get(i).tabContentFrameLayoutId).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
        // Each tab that is shown starts with the bar fully visible.
        fullyShowTabBarOnScroll(false);
        mListener.onTabSelected(mTypes.get(index));
        HAnalytics.instance().trackScreenView(mItems.get(index).label);
    }

    private void setOffset(int offset, boolean animate) {
        mOffset = offset;
        if (tab_bar != null) {
            if (animate) {
                // The animation runs afterwards, but mOffset already holds the target, so the
                // reported state can lead the visible bar.
                tab_bar.animate().translationY(offset);
            } else {
                tab_bar.setTranslationY(offset);
            }
        }
        // Every move is reported, so the content follows the bar.
        contentViewChanged();
    }

    private void styleTabBar() {
        ConfStyling styling = AppConfig.instance().styling;
        // Color.parseColor throws on a color string it cannot parse.
        tab_bar.setBackgroundColor(Color.parseColor(styling.tabBarBckgndColor));
        // Button colours apply only when both are set; otherwise the TabLayout keeps its defaults.
        if (UString.stringsExist(styling.tabBarBtnDefaultColor, styling.tabBarBtnSelectedColor)) {
            int defaultColor = Color.parseColor(styling.tabBarBtnDefaultColor);
            int selectedColor = Color.parseColor(styling.tabBarBtnSelectedColor);
            tab_bar.setTabTextColors(defaultColor, selectedColor);
            tab_bar.setSelectedTabIndicatorColor(selectedColor);
            // The selected entry must come first, because the empty state set matches every state
            // and would always win.
            tab_bar.setTabIconTint(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                    new int[]{selectedColor, defaultColor}));
        }
    }

    /** The icons already in the cache; the others come once downloaded. */
    private void setTabIcons() {
        for (int i = 0; i < mItems.size(); i++) {
            String iconUrl = mItems.get(i).iconURL;
            if (UString.stringExists(iconUrl)) {
                // The cached file is looked up by UMisc.md5 of the icon URL.
                File file = HRemoteImageCache.getIconFilePath(mActivity, UMisc.md5(iconUrl));
                // A missing file is skipped; onInitialLoadingFinished calls this again to pick up
                // later downloads.
                if (file.exists()) {
                    tab_bar.getTabAt(i).setIcon(new BitmapDrawable(mActivity.getResources(), BitmapFactory.decodeFile(file.getPath())));
                }
            }
        }
    }
}
