/*
 * Covers the main screen's start-up, tab navigation and back handling, plus the Checklist progress
 * arithmetic on its own. startMain builds the launcher, then builds the main screen from the
 * intent the launcher started, settling after each step. Tests therefore begin before any tab page
 * has finished loading, and loadPages finishes those loads where a test needs them.
 */
package com.landaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;

import com.landaria.AppTestBase;
import com.landaria.R;
import com.landaria.caching.checklist.Checklist;
import com.landaria.config.entities.AppConfig;
import com.landaria.caching.checklist.IChecklistListener;
import com.landaria.caching.checklist.TChecklistState;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.customviews.SlideProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    private AMain startMain() throws Exception {
        Robolectric.buildActivity(ALauncher.class).setup();
        settle();
        // The screen is built from the launcher's started intent, not from a bare one, so it gets
        // whatever extras the launcher passes.
        AMain main = Robolectric.buildActivity(AMain.class, nextStarted()).setup().get();
        settle();
        return main;
    }

    private WebView page(AMain main, int frameId) {
        // Each tab frame holds its page as the first web view inside it.
        return webViews(main.findViewById(frameId)).get(0);
    }

    @Test
    public void theSplashFollowsTheFirstPageAndTheIconsThenTheTabBarShowsTheTabs() throws Exception {
        AMain main = startMain();
        View splash = main.findViewById(R.id.splashscreen_frag_container);
        SlideProgressBar progress = (SlideProgressBar) main.findViewById(R.id.splashscreen_progress_bar);
        // the three icons are in, the first tab's page is not
        assertEquals(75, progress.getProgress());
        assertEquals(View.VISIBLE, splash.getVisibility());

        loadPages(main.findViewById(R.id.tab_content_first));
        // The splash hides as soon as the first tab's page finishes loading.
        assertEquals(View.GONE, splash.getVisibility());

        TabLayout tabBar = (TabLayout) main.findViewById(R.id.tab_bar);
        assertEquals(3, tabBar.getTabCount());
        assertEquals("Home", tabBar.getTabAt(0).getText());
        assertEquals("Alerts", tabBar.getTabAt(2).getText());
        // Tab 1 has an icon, so a tab can carry an icon as well as text.
        assertNotNull(tabBar.getTabAt(1).getIcon());
    }

    @Test
    public void tabsSwitchReloadAndGoBack() throws Exception {
        // With this set to false, internal links stay in the tab, so a click moves the tab's own
        // web view.
        part("Navigation").addProperty("Open_Internal_Links_In_New_Screen", false);
        AMain main = startMain();
        loadPages(main.getWindow().getDecorView());
        TabLayout tabBar = (TabLayout) main.findViewById(R.id.tab_bar);

        tabBar.getTabAt(1).select();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_content_second).getVisibility());
        // The frame of the unselected tab is left INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_content_first).getVisibility());
        WebView news = page(main, R.id.tab_content_second);
        assertEquals("http://127.0.0.1:8765/news", shadowOf(news).getLastLoadedUrl());

        // the page navigates away; selected again, the tab goes back to its own URL
        clickLink(news, "http://127.0.0.1:8765/news/story");
        assertEquals("http://127.0.0.1:8765/news/story", news.getUrl());
        tabBar.getTabAt(0).select();
        tabBar.getTabAt(1).select();
        assertEquals("http://127.0.0.1:8765/news", news.getUrl());

        // a link to another tab's page selects that tab
        clickLink(news, "http://127.0.0.1:8765/");
        assertEquals(0, tabBar.getSelectedTabPosition());
    }

    @Test
    public void backGoesToTheFirstTabThenLeavesOnlyWhereTheConfigSaysSo() throws Exception {
        // Back on tab 1 returns to tab 0. On tab 0, with exit turned off, the screen stays open.
        part("Navigation").addProperty("Exit_App_With_Back_Button", false);
        AMain main = startMain();
        loadPages(main.getWindow().getDecorView());
        TabLayout tabBar = (TabLayout) main.findViewById(R.id.tab_bar);
        tabBar.getTabAt(1).select();
        loadPages(main.getWindow().getDecorView());

        main.onBackPressed();
        assertEquals(0, tabBar.getSelectedTabPosition());
        main.onBackPressed();
        assertFalse(main.isFinishing());

        // Changing the live config field is enough, and the next back finishes the screen without
        // a relaunch.
        AppConfig.instance().navigation.exitAppWithBackButton = true;
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWhileTheSplashWaitsForTheSiteLoginCheckLeaves() throws Exception {
        // With the plugin available, the splash waits for the site's login check, and back during
        // that wait must leave the screen.
        part("General").addProperty("Plugin_Available", true);
        launch();
        backBeforeTheSiteAnswers(Robolectric.buildActivity(AMain.class));
    }

    @Test
    public void checklistProgressIsTheMeanAndItsListenerHearsOnceWhenAllAreDone() {
        final int[] completed = {0};
        Checklist checklist = new Checklist();
        checklist.setListener(new IChecklistListener() {
            @Override
            public void onChecklistCompleted() {
                completed[0]++;
            }
        });
        // Each set(name) adds an item at 0. With page at 50 and icon at 0 the mean is 25. A failed
        // icon counts as 100, which gives (50 + 100) / 2 = 75.
        checklist.set("page");
        checklist.set("icon");
        assertEquals(25, checklist.set("page", TChecklistState.PROCESSING, 50));
        assertEquals(75, checklist.set("icon", TChecklistState.DONE_FAIL, 0));
        // A failed item counts as done, but the listener waits until every item is done.
        assertEquals(0, completed[0]);
        assertEquals(100, checklist.set("page", TChecklistState.DONE_SUCCESS, 100));
        checklist.set("icon", TChecklistState.DONE_SUCCESS, 100);
        // Setting the icon done a second time does not notify again, so the count stays at one.
        assertEquals(1, completed[0]);
    }
}
