/*
 * Checks config-driven features, one per test. Each test edits a section of the app config through
 * part(...) before launching, then reads the resulting views, dialogs or log lines. The features
 * are the welcome modal, the rate prompt, ad banner placement, analytics hits, deep-link URLs, the
 * unique id and the fonts. Nothing is shared between tests except what the base class resets.
 */
package com.landaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landaria.AppTestBase;
import com.landaria.R;
import com.landaria.helpers.DeviceUtilsKt;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.activities.APushDetails;
import com.landaria.ui.fonts.TFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FeaturesTest extends AppTestBase {

    @Test
    public void theWelcomeScreenShowsOnceAfterTheLoadingAndItsButtonHidesIt() throws Exception {
        // The modal shows only when it is enabled, and its title text comes from the config.
        part("Welcome_Screen").addProperty("Welcome_Screen_Enabled", true);
        part("Welcome_Screen").addProperty("Title", "Hello");
        Activity main = launch();
        View title = main.findViewById(R.id.welcome_modal_title);
        assertTrue(title.isShown());
        assertEquals("Hello", ((TextView) title).getText().toString());
        main.findViewById(R.id.welcome_modal_confirm).performClick();
        // The confirm button hides the modal in place.
        assertFalse(title.isShown());

        // A second launch has no modal view at all, so the shown-once state outlasts the first
        // activity.
        assertEquals(null, launch().findViewById(R.id.welcome_modal_title));
    }

    @Test
    public void theRateDialogShowsOnceTheLaunchesAreReachedUntilNever() throws Exception {
        // With Launches_Until_Prompt at 2, the first launch shows no dialog and the second does.
        // Pressing the negative button stops any later prompt.
        part("App_Rater").addProperty("Launches_Until_Prompt", 2);
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((MaterialDialog) dialog).getActionButton(DialogAction.NEGATIVE).performClick();
        // Clearing the latest-dialog record means a stale dialog cannot pass the last check.
        ShadowDialog.reset();
        launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theBannerShowsOnTheListedScreensAtTheConfiguredPlace() throws Exception {
        // Banners are on, with a phone unit id and InternalLinks added to the screen list. The
        // main and link screens show the bottom banner and the push details screen does not.
        part("Ads").addProperty("Advertising_Enabled", true);
        part("Ads").addProperty("Android_Phone_Banner_Unit_Id", "phone-unit");
        part("Ads").getAsJsonArray("Banner_Screen_Locations").add("InternalLinks");
        AMain main = (AMain) launch();
        ViewGroup bottom = (ViewGroup) main.findViewById(R.id.ad_banner_bottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // The banner's first child shows the configured unit id, and the top slot stays GONE.
        assertEquals("Ad phone-unit", ((TextView) bottom.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.ad_banner_top).getVisibility());

        Activity link = Robolectric.buildActivity(ALink.class, new Intent().putExtra("url", "http://127.0.0.1:8765/a")).setup().get();
        assertEquals(View.VISIBLE, link.findViewById(R.id.ad_banner_bottom).getVisibility());
        Activity details = Robolectric.buildActivity(APushDetails.class).setup().get();
        assertEquals(View.GONE, details.findViewById(R.id.ad_banner_bottom).getVisibility());
    }

    @Test
    public void pageOpensSharesAndTabSelectionsAreTracked() throws Exception {
        // With both ids set, a mail link clicked in the first tab's page must log a page_open and
        // a sharing event. Selecting tab 1 must log a screen view named News.
        part("Analytics").addProperty("Google_Analytics_Id", "UA-1");
        part("Analytics").addProperty("Facebook_Analytics_Id", "fb-1");
        ShadowLog.clear();
        AMain main = (AMain) launch();
        clickLink(webViews(main.findViewById(R.id.tab_content_first)).get(0), "mailto:a@example.com");
        ((TabLayout) main.findViewById(R.id.tab_bar)).getTabAt(1).select();
        String hits = ShadowLog.getLogsForTag("GoogleAnalytics").toString();
        assertTrue(hits.contains("ea=page_open"));
        assertTrue(hits.contains("ec=sharing"));
        assertTrue(hits.contains("screen=News {t=screenview}"));
    }

    @Test
    public void deepLinksKeepTheirPathAndFirstParameter() {
        // Only the first query parameter is kept, so x=1 stays and y=2 is dropped. A URL with no
        // query comes back unchanged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a/b?x=1&y=2"));
        APushDetails screen = Robolectric.buildActivity(APushDetails.class, intent).setup().get();
        assertEquals("https://example.com/a/b?x=1", screen.getUrlFromDeepLinking());
        screen.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/a/b")));
        assertEquals("https://example.com/a/b", screen.getUrlFromDeepLinking());
    }

    @Test
    public void theUniqueIdIsMadeOnceAndTheFontsLoad() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The id is 36 characters, the length of a dashed UUID string, and a second call returns
        // the same value.
        String id = DeviceUtilsKt.getOrCreateAppUniqueId(ctx);
        assertEquals(36, id.length());
        assertEquals(id, DeviceUtilsKt.getOrCreateAppUniqueId(ctx));
        assertNotNull(TFont.ICON_FONT_AWESOME.getTypeface(ctx));
        assertNotNull(TFont.MATERIAL_DESIGN.getTypeface(ctx));
        // The default font entry maps to Typeface.DEFAULT.
        assertEquals(android.graphics.Typeface.DEFAULT, TFont.DEFAULT_ANDROID.getTypeface(ctx));
    }
}
