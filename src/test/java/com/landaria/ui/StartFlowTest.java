/*
 * Robolectric tests of the start flow. Each test shapes the configuration through AppTestBase's
 * helpers, launches the app and asserts which activity it lands on and what that activity shows.
 * With tabs the app reaches AMain, with an empty Tab_Items array it reaches ALink on the main
 * page, and a configuration that cannot be fetched keeps ALauncher up with its unavailable
 * overlay. Fields such as configPath and configUnavailable are changed between steps, so their
 * order against launch, the pull and follow matters.
 */
package com.landaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.JsonArray;
import com.landaria.AppTestBase;
import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.managers.MConfigSingleton;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.customviews.PageUnavailableOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends AppTestBase {

    @Test
    public void configWithTabsOpensMainWithTheConfigsStatusBarColour() throws Exception {
        // The config holds the colour as a hex string, and the window reports it as the packed
        // int, so both sides go through Color.parseColor and are compared as ints.
        part("Styling").addProperty("Status_Bar_Color", "#AD1457");
        Activity main = launch();
        assertTrue(main instanceof AMain);
        assertEquals(Color.parseColor("#AD1457"), main.getWindow().getStatusBarColor());
    }

    @Test
    public void configWithoutTabsOpensTheMainPageInTheLinkScreen() throws Exception {
        // An empty Tab_Items array is the no-tabs case; the expected url extra is the local test
        // server's root.
        part("Tab").add("Tab_Items", new JsonArray());
        Activity link = launch();
        assertTrue(link instanceof ALink);
        assertEquals("http://127.0.0.1:8765/", link.getIntent().getStringExtra("url"));
    }

    @Test
    public void remoteConfigExtraOverridesTheConfigsUrl() throws Exception {
        part("Tab").add("Tab_Items", new JsonArray());
        // the config's own URL now answers a page, which is no config
        configPath = "/other-config";
        // The config's own path was moved above, so only the URL in the Remote_Configuration_URL
        // extra still reaches a config; landing on ALink shows that the extra was used.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ALauncher.class)
                .putExtra("Remote_Configuration_URL", "http://127.0.0.1:8765/other-config");
        assertTrue(launch(intent) instanceof ALink);
    }

    @Test
    public void unavailableConfigShowsTheOverlayWhoseButtonWritesAnEmailAndWhosePullRetries() throws Exception {
        // Set before launch so the first configuration fetch fails and the launcher stays on
        // screen.
        configUnavailable = true;
        Activity launcher = launch();
        assertTrue(launcher instanceof ALauncher);
        PageUnavailableOverlayView overlay = (PageUnavailableOverlayView) launcher.findViewById(R.id.page_unavailable_overlay_content_view);
        assertTrue(overlay.isVisible());

        launcher.findViewById(R.id.page_unavailable_send_email).performClick();
        Intent email = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@example.com", email.getDataString());

        // Cleared before the pull so that the retry the pull starts can succeed.
        configUnavailable = false;
        // the pull
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(overlay, "mListener").onRefresh();
        settle();
        settle();
        assertFalse(overlay.isVisible());
        assertTrue(follow(launcher) instanceof AMain);
    }

    @Test
    public void aFailedDownloadFallsBackOnTheKeptCopy() throws Exception {
        part("General").addProperty("Bypass_Cached_Configuration", true);
        part("Styling").addProperty("Status_Bar_Color", "#00897B");
        // This first launch succeeds, and its configuration with the colour becomes the copy that
        // later launches fall back on.
        launch();
        configUnavailable = true;
        // The in-memory config is replaced with an empty one, so after the next launch the colour
        // can only have come from the kept copy.
        AppConfig.setInstance(AppConfig.fromJson("{}"));
        assertTrue(launch() instanceof AMain);
        assertEquals("#00897B", AppConfig.instance().styling.statusBarColor);

        // With the kept copy removed and downloads still failing, nothing is left to fall back on
        // and the launcher stays up.
        MConfigSingleton.removeCachedFile(RuntimeEnvironment.getApplication());
        assertTrue(launch() instanceof ALauncher);
    }

    @Test
    public void noNetworkShowsTheBanner() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity launcher = Robolectric.buildActivity(ALauncher.class).setup().get();
        View banner = launcher.findViewById(R.id.message_banner);
        assertNotNull(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
