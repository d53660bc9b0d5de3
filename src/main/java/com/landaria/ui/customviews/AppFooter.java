/*
 * A footer bar that, once inflated, looks up its child views by id and tints them with a
 * pressed/unpressed color list built from the AppConfig styling colors, falling back to grey and
 * magenta resources. It also sets its own background from the styling and picks the top separator
 * shade from how light that background is. Callers then switch on the back, share and browser
 * navigation controls through chainable methods that return this. The view fields stay null until
 * onFinishInflate has run init, so these runtime methods are meant to be called after inflation.
 */
package com.landaria.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.utils.UDebug;
import com.landaria.utils.UMisc;
import com.landaria.utils.UString;
import com.landaria.utils.UViews;

/**
 * Customizes view for the app footer
 *
 */
public class AppFooter extends RelativeLayout {

    private static final String TAG = UString.makeTag(AppFooter.class);

    private View top_separator;
    private View browser_nav_container;
    private View back_container;
    private TextView share_btn;
    private TextView back_btn;
    private TextView back_label;
    private TextView browser_nav_back;
    private TextView browser_nav_fw;

    public AppFooter(final Context context) {
        super(context);
    }

    public AppFooter(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AppFooter(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super.onFinishInflate so the inflated children exist for findViewById.
        init();
    }

    //================================================================================
    // Runtime Settings
    //================================================================================

    public AppFooter hasBackBtn(@Nullable View.OnClickListener clickListener, @Nullable final String btnLabel) {
        // If any of the three back views is missing, nothing changes and the footer is still
        // returned for chaining.
        if (null != back_btn && null != back_label && null != back_container) {
            // The click listener goes on the container rather than the button, and a null listener
            // leaves whatever listener the container already has.
            if (null != clickListener)
                back_container.setOnClickListener(clickListener);
            back_btn.setVisibility(VISIBLE);

            // The label is only set and shown when UString.stringExists accepts btnLabel. The
            // overloads pass "" when no label is wanted.
            if (UString.stringExists(btnLabel)) {
                back_label.setText(btnLabel);
                back_label.setVisibility(VISIBLE);
            }
        }
        return this;
    }

    public AppFooter hasBackBtn(@Nullable View.OnClickListener clickListener) {
        hasBackBtn(clickListener, "");
        return this;
    }

    public AppFooter hasBackBtn(@Nullable View.OnClickListener clickListener, boolean showDefaultLabel) {
        // With showDefaultLabel true the back label comes from the app_footer_default_back_label
        // string resource; otherwise "" is passed.
        hasBackBtn(clickListener, showDefaultLabel ? getContext().getResources().getString(R.string.app_footer_default_back_label) : "");
        return this;
    }

    public AppFooter hasShareBtn(View.OnClickListener listener) {
        if (share_btn != null) {
            share_btn.setOnClickListener(listener);
            share_btn.setVisibility(VISIBLE);
        }
        return this;
    }

    /**
     * Only the two buttons are toggled; browser_nav_container keeps its current visibility. GONE
     * also frees their layout space.
     */
    public void setVisibilityBrowserNavigationButtons(boolean visibility) {
        if (visibility){
            browser_nav_back.setVisibility(VISIBLE);
            browser_nav_fw.setVisibility(VISIBLE);
        }
        else{
            browser_nav_back.setVisibility(GONE);
            browser_nav_fw.setVisibility(GONE);
        }
    }

    public AppFooter hasBrowserNav(View.OnClickListener backListener, View.OnClickListener fwListener) {
        if (browser_nav_back != null) {
            browser_nav_back.setOnClickListener(backListener);
        }
        if (browser_nav_fw != null) {
            browser_nav_fw.setOnClickListener(fwListener);
        }

        // The container and both buttons are made visible even when a listener is null.
        UViews.setVisibility(true, browser_nav_container, browser_nav_back, browser_nav_fw);

        return this;
    }

    public void setBrowserBackState(boolean enabled) {
        setBrowserNavIconState(browser_nav_back, enabled);
    }

    public void setBrowserFwState(boolean enabled) {
        setBrowserNavIconState(browser_nav_fw, enabled);
    }

    /**
     * Swaps the back button's text for a left-hand close icon. Its visibility and click handling
     * are left as they are.
     */
    public void showLoginCancelButton() {
        back_btn.setText("");
        back_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_grey_24dp,0,0,0);
    }

    public void setFooterBackButtonVisibility(boolean isVisible) {
        if (isVisible)
            back_btn.setVisibility(VISIBLE);
        else back_btn.setVisibility(GONE);
    }

    //================================================================================
    // Initialization Routines
    //================================================================================

    private void init() {
        top_separator = findViewById(R.id.app_footer_separator);
        back_btn = (TextView) findViewById(R.id.app_footer_back_btn);
        back_label = (TextView) findViewById(R.id.app_footer_back_label);
        back_container = findViewById(R.id.app_footer_back_container);
        share_btn = (TextView) findViewById(R.id.app_footer_share_btn);
        browser_nav_container = findViewById(R.id.app_footer_browser_nav);
        browser_nav_back = (TextView) findViewById(R.id.app_footer_browser_nav_back);
        browser_nav_fw = (TextView) findViewById(R.id.app_footer_browser_nav_fw);

        // compute colors
        ConfStyling styling = AppConfig.instance().styling;
        // Stays null unless both configured colors parse, which sends the code to the default list
        // below.
        ColorStateList colors = null;

        // Both styling strings must exist. A parse failure is logged and leaves colors null, so
        // the defaults apply.
        if (UString.stringsExist(styling.tabBarBtnDefaultColor, styling.tabBarBtnSelectedColor)) {
            try {
                int defaultColor = Color.parseColor(styling.tabBarBtnDefaultColor);
                int selectedColor = Color.parseColor(styling.tabBarBtnSelectedColor);
                colors = getColorStateList(defaultColor, selectedColor);
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                Log.e(TAG, "Unable to set the parse the selector colors for the footer tab items :: " + e.getMessage());
                UDebug.printExceptionStackTrace(e);
            }
        }

        // set default colors if none are set
        if (null == colors) colors = getDefaultTabColorStateList();

        // The same ColorStateList instance is shared by every footer button and the label.
        back_btn.setTextColor(colors);
        back_label.setTextColor(colors);
        share_btn.setTextColor(colors);

        // color browser navigation icons
        browser_nav_back.setTextColor(colors);
        browser_nav_fw.setTextColor(colors);

        // set the background color
        try {
            // If the background color fails to parse, the layout background and separator keep
            // their inflated values.
            int bkgnd_color = Color.parseColor(styling.tabBarBckgndColor);
            setBackgroundColor(bkgnd_color);

            // A light background gets the dark border resource and a dark one gets the light
            // resource, so the separator contrasts with the bar.
            int top_border_theme = UMisc.isColorLight(bkgnd_color) ? R.color.tab_bar_top_border_dark : R.color.tab_bar_top_border_light;
            top_separator.setBackgroundColor(UViews.getColor(getContext(), top_border_theme));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    //================================================================================
    // Utilities
    //================================================================================

    private ColorStateList getColorStateList(int colorDefault, int colorSelected) {
        // ColorStateList uses the first state set that matches. A view that is not pressed matches
        // entry 0 and gets colorDefault; a pressed view matches entry 1 and gets colorSelected.
        int[][] states = new int[][]{new int[]{-android.R.attr.state_pressed}, // not pressed
                new int[]{android.R.attr.state_pressed},  // pressed
                new int[]{-android.R.attr.state_focused},  // not focused
                new int[]{android.R.attr.state_focused},  // focused
        };

        // Each color lines up by index with the state set at the same position above.
        int[] colors = new int[]{
                colorDefault, // default
                colorSelected,
                colorDefault, // default
                colorSelected,
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Fallback used when the styling colors are absent or unparsable: app_grey normally and
     * app_magenta when pressed.
     */
    private ColorStateList getDefaultTabColorStateList() {
        return getColorStateList(
                UViews.getColor(getContext(), R.color.app_grey),
                UViews.getColor(getContext(), R.color.app_magenta));
    }

    /**
     * Sets the browser navigation icon state.
     *
     * @param view the view
     * @param state the state
     */
    private void setBrowserNavIconState(View view, boolean state) {
        // A null view is ignored. A disabled icon stops taking clicks and is dimmed to 30%
        // opacity; enabling restores full opacity.
        if (view != null) {
            if (state) {
                view.setEnabled(true);
                view.setClickable(true);
                view.setAlpha(1f);
            } else {
                view.setEnabled(false);
                view.setClickable(false);
                view.setAlpha(0.3f);
            }
        }
    }
}
