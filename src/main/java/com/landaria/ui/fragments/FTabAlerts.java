/*
 * Hosts the alerts area as three swipeable pages (pushes, interests and settings) under a
 * TabLayout, and is the IAlertsTabChildrenCommunicator those pages call back into. init first
 * applies the config labels, then setupPages builds mPages. The adapter, the tab titles, back
 * handling and login handling all index into that same list, so its order is the tab order. A
 * clear-all overlay, shown and hidden through showClearAllOverlay and hideClearAllOverlay, freezes
 * paging while visible. The static label fields and isSwitchMove are shared with FAlertsSettings.
 */
package com.landaria.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.commonsware.cwac.pager.ArrayPagerAdapter;
import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.SimplePageDescriptor;
import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.config.entities.ConfTabItem;
import com.landaria.ui.customviews.FreezableViewPager;
import com.landaria.ui.fragments.bases.FAlertsBase;
import com.landaria.ui.fragments.bases.FTabBase;
import com.landaria.ui.fragments.interfaces.IAlertsTabChildrenCommunicator;
import com.landaria.ui.tabbar.TTabItems;
import com.landaria.utils.UString;

import java.util.ArrayList;
import java.util.List;

public class FTabAlerts extends FTabBase implements IAlertsTabChildrenCommunicator {

    private static final String TAG = UString.makeTag(FTabAlerts.class);

    /**
     * Static so that FAlertsSettings can read the general switch label. init overwrites these from
     * config, and once overwritten they stay that way for every later instance.
     */
    public static String TAB_ALERTS_ALERTS_LABEL = "Alerts";
    public static String TAB_ALERTS_INTERESTS_LABEL = "Interests";
    public static String TAB_ALERTS_SETTINGS_LABEL = "Settings";
    public static String TAB_ALERTS_GENERAL_SWITCH_LABEL = "Receive alerts";

    private FreezableViewPager pager;
    private TabLayout tabs;
    private AlertsViewPagerAdapter mAdapter;
    private View clear_all_items_container;
    private TextView clear_all_items_text, clear_all_items_icon;
    private View clear_all_items_border;

    /**
     * Each page's fragment instance and tab title, in tab order; setupPages rebuilds it on every
     * init.
     */
    private List<Pair<Fragment, String>> mPages;

    /**
     * Set by FAlertsSettings whenever the receive-push state is applied; while true, selecting the
     * interests page calls its onFragCameInView.
     */
    public static boolean isSwitchMove = false;
    private int TAB_POS_INTERESTS = 1;

    /**
     * Adapter driven by page descriptors whose tags are the pages' simple class names.
     */
    public class AlertsViewPagerAdapter extends
            ArrayPagerAdapter<Fragment> {

        public AlertsViewPagerAdapter (FragmentManager fm,
                                       ArrayList<PageDescriptor> descriptors) {
            super(fm, descriptors);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * Hands back the existing instance from mPages whose simple class name equals the
         * descriptor tag instead of building a new one, so the communicators passed to the page
         * constructors stay attached. Returns null when no page matches; if two pages shared a
         * class, the first would win.
         */
        @Override
        protected Fragment createFragment(PageDescriptor desc) {
            Fragment ret = null;

            for(Pair<Fragment, String> curPage : mPages) {
                if (curPage.first.getClass().getSimpleName()
                        .equals(desc.getFragmentTag())) {
                    ret = curPage.first;
                    break;
                }
            }

            return ret;
        }

        /**
         * Positions line up with mPages because init builds the descriptors from it in the same
         * order.
         */
        @Override
        public String getPageTitle(int position) {
            return mPages.get(position).second;
        }
    }

    private ViewPager.OnPageChangeListener mPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Title and type are both checked before the cast. Any NullPointerException thrown here,
        // including one from onFragCameInView, is printed and swallowed.
        @Override
        public void onPageSelected(int position) {
            try {
                if (mPages.get(position).second.equals(TAB_ALERTS_INTERESTS_LABEL) &&
                        mPages.get(position).first instanceof FAlertsInterests &&
                        isSwitchMove)
                {
                    ((FAlertsInterests)mPages.get(position).first).onFragCameInView();
                }

            } catch(NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public FTabAlerts() {
        super();
    }

    /**
     * Used when the tab bar creates this tab; tabItemAnchor is inherited from FTabBase.
     */
    @SuppressLint("ValidFragment")
    public FTabAlerts(TTabItems item) {
        tabItemAnchor = item;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_alerts,
                                     container,
                                     false);
        this.init(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Passes the login change on to the pushes and interests pages so each can refresh its list.
     */
    @Override
    public void onLoginStateChanged(boolean isUserLoggedIn) {
        super.onLoginStateChanged(isUserLoggedIn);

        for (Pair<Fragment, String> item : mPages) {
            if (item != null) {
                if (item.first instanceof FAlertsPushes) {
                    ((FAlertsPushes)item.first).updateListOnLoginStateChanged(isUserLoggedIn);
                } else if (item.first instanceof FAlertsInterests) {
                    ((FAlertsInterests) item.first).updateSwitchListOnLoginStateChanged(isUserLoggedIn);
                }
            }
        }
    }

    /**
     * When another tab's content becomes visible while the clear-all overlay is showing, the first
     * pushes page is asked to cancel clear-all. Otherwise nothing happens.
     */
    @Override
    public void onNewTabContentSelected(Fragment curVisibleTabItem) {
        super.onNewTabContentSelected(curVisibleTabItem);

        if (curVisibleTabItem != null &&
                !curVisibleTabItem.equals(this) &&
                this.clear_all_items_container != null &&
                this.clear_all_items_container.getVisibility() == View.VISIBLE)
        {
            for(Pair<Fragment, String> it : mPages) {
                if (it != null && it.first instanceof FAlertsPushes)
                {
                    ((FAlertsPushes)it.first).cancelClearAll();
                    break;
                }
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // The selected page handles the back press first, and FTabBase handles it only if the page
        // returns false. Every page must be an FAlertsBase, or this cast throws.
        return ((FAlertsBase)mPages.get(tabs.getSelectedTabPosition()).first).onBackPress() ?
                true :
                super.onBackPress();
    }

    /**
     * Paging stays disabled until hideClearAllOverlay runs.
     */
    @Override
    public void showClearAllOverlay(View.OnClickListener clearAllClickListener) {
        this.clear_all_items_container.setVisibility(View.VISIBLE);
        this.clear_all_items_container.setOnClickListener(clearAllClickListener);
        this.pager.setPagingEnabled(false);
    }

    @Override
    public void hideClearAllOverlay() {
        if (this.clear_all_items_container != null) {
            this.clear_all_items_container.setVisibility(View.GONE);
        }
        this.pager.setPagingEnabled(true);
    }

    /**
     * Forwards to the hosting activity's listener inherited from FTabBase.
     */
    @Override
    public void openUrlFromPush(String url) {
        this.activityListener.openUrlFromPush(url);
    }

    public void setContentBottomMargin(int marginPx) {
        // Requires the pager's layout params to be MarginLayoutParams, which depends on its parent
        // layout.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)this.pager.getLayoutParams();
        lp.bottomMargin = marginPx;
        this.pager.setLayoutParams(lp);
    }

    public ViewPager getViewPager(){
        return pager;
    }

    private void init(View view) {

        view.setBackgroundColor(Color.parseColor(AppConfig.
                instance().
                styling.
                viewBackgroundColor));

        this.pager = (FreezableViewPager)view.findViewById(R.id.alerts_viewpager);
        this.clear_all_items_container = view.findViewById(R.id.alerts_top_tabs_clear_all_dropdown_container);
        this.clear_all_items_text = (TextView)view.findViewById(R.id.alerts_top_tabs_clear_all_dropdown_text);
        this.clear_all_items_icon = (TextView)view.findViewById(R.id.alerts_top_tabs_clear_all_dropdown_icon);
        this.clear_all_items_border = view.findViewById(R.id.alerts_top_tabs_clear_all_dropdown_border);
        this.tabs = (TabLayout)view.findViewById(R.id.alerts_top_tabs);

        pager.addOnPageChangeListener(mPagerPageChangeListener);

        // Only the last configured tab is checked. Its labels replace the defaults only when its
        // type is ALERTS, and an empty tab list keeps the defaults.
        ConfTabItem alertsTab = null;
        int tab_size = AppConfig.instance().tab.items.size();
        if (tab_size > 0) {
            alertsTab = AppConfig.instance().tab.items.get(tab_size - 1);

            if (alertsTab.tabType.equals(ConfTabItem.
                    JsonTabItemType.
                    ALERTS.type)) {
                TAB_ALERTS_ALERTS_LABEL = alertsTab.tabAlertsAlertsLabel;
                TAB_ALERTS_INTERESTS_LABEL = alertsTab.tabAlertsInterestsLabel;
                TAB_ALERTS_SETTINGS_LABEL = alertsTab.tabAlertsSettingsLabel;
                TAB_ALERTS_GENERAL_SWITCH_LABEL =
                        alertsTab.tabAlertsGeneralSwitchLabel;
            }
        }

        // Must come after the label override, because setupPages copies the current label values
        // into mPages.
        setupPages();

        // One descriptor per page, tagged with its simple class name, which createFragment matches
        // back to the instance.
        ArrayList<PageDescriptor> descriptors = new ArrayList<>();
        for(Pair<Fragment, String> page : mPages) {
            descriptors.add(new SimplePageDescriptor(page.first.getClass().
                    getSimpleName(), ""));
        }
        mAdapter = new AlertsViewPagerAdapter(getFragmentManager(),
                                              descriptors);
        pager.setAdapter(mAdapter);
        // A limit of 5 exceeds the two neighbours each side needed to keep all three pages
        // attached while swiping.
        pager.setOffscreenPageLimit(5);
        // Tab titles come from the adapter's getPageTitle.
        tabs.setupWithViewPager(pager);

        ConfStyling styling = AppConfig.instance().styling;
        // A parse failure is logged and leaves the default background.
        if (UString.stringExists(styling.uiTabBckgndColor)) {
            try {
                int backgroundClr = Color.parseColor(styling.uiTabBckgndColor);
                tabs.setBackgroundColor(backgroundClr);
                clear_all_items_container.setBackgroundColor(backgroundClr);
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        if (UString.stringsExist(styling.uiTabDefaultColor,
                                 styling.uiTabSelectedColor)) {

            // Falls back to black when the selected colour cannot be parsed; the clear-all text,
            // icon and border use this same colour.
            int selectedClr = Color.BLACK;

            try {
                selectedClr = Color.parseColor(styling.uiTabSelectedColor);
            } catch(IllegalArgumentException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                tabs.setTabTextColors(Color.parseColor(styling.uiTabDefaultColor), selectedClr);
            } catch(IllegalArgumentException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage());
            }

            try {
                // The indicator colour is parsed on its own, so a bad value here leaves the tab
                // text colours applied.
                tabs.setSelectedTabIndicatorColor(Color.parseColor(styling.alertsTabBarBottomLineSelector));
            } catch(IllegalArgumentException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage());
            }

            clear_all_items_text.setTextColor(selectedClr);
            clear_all_items_icon.setTextColor(selectedClr);
            clear_all_items_border.setBackgroundColor(selectedClr);
        }
    }

    /**
     * This order is the tab order. FAlertsPushes and FAlertsSettings get this fragment as their
     * communicator; FAlertsInterests gets none.
     */
    private void setupPages() {
        mPages = new ArrayList<Pair<Fragment, String>>();

        mPages.add(new Pair<Fragment, String>(new FAlertsPushes(this),
                                              FTabAlerts.TAB_ALERTS_ALERTS_LABEL));
        mPages.add(new Pair<Fragment, String>(new FAlertsInterests(),
                                              FTabAlerts.TAB_ALERTS_INTERESTS_LABEL));
        mPages.add(new Pair<Fragment, String>(new FAlertsSettings(this),
                                              FTabAlerts.TAB_ALERTS_SETTINGS_LABEL));
    }
}
