/*
 * Robolectric tests of web content and links: the link screen's loading, footer and history, where
 * clicked links are routed, the splash when ALink is the task root, the offline placeholder,
 * downloads, the cookies sent with the site login check, and the URL rules of UrlNavigation and
 * UUrl. Most tests first call launch() from AppTestBase so that a configuration is in place. They
 * then drive WebViews through the base class's helpers, such as clickLink, loadPages and
 * nextStarted, and assert on started intents and view visibility against a local server at SITE.
 */
package com.landaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.landaria.AppTestBase;
import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FWebViewAbstract;
import com.landaria.utils.UUrl;
import com.landaria.webview.UrlNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebLinksTest extends AppTestBase {
    /**
     * Local address that the test pages are served from; StartFlowTest expects its root as the
     * main page URL.
     */
    private static final String SITE = "http://127.0.0.1:8765";

    /**
     * Launches the app first so the configuration is loaded, then builds ALink for url with Home
     * as its root_label. setIsTaskRoot is applied to the built activity before setup(), so the
     * activity sees the task-root state from its first lifecycle call.
     */
    private ALink openLink(String url, boolean isTaskRoot) throws Exception {
        launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ALink.class)
                .putExtra("url", url).putExtra("root_label", "Home");
        ActivityController<ALink> controller = Robolectric.buildActivity(ALink.class, intent);
        shadowOf(controller.get()).setIsTaskRoot(isTaskRoot);
        ALink link = controller.setup().get();
        settle();
        return link;
    }

    @Test
    public void theLinkScreenLoadsItsUrlWithItsFooterAndGoesBackThroughItsHistory() throws Exception {
        ALink link = openLink(SITE + "/a", false);
        // The first WebView under the decor view is the one that shows the link screen's page.
        WebView webView = webViews(link.getWindow().getDecorView()).get(0);
        assertEquals(SITE + "/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, link.findViewById(R.id.app_footer).getVisibility());
        // Home comes from the root_label extra that openLink puts on the intent.
        assertTrue(shownTexts(link.findViewById(R.id.app_footer)).contains("Home"));

        loadPages(webView);
        clickLink(webView, SITE + "/b");
        assertEquals(SITE + "/b", webView.getUrl());

        // The first back press steps the WebView's history from /b to /a and enables forward; the
        // second, with no history left behind /a, finishes the activity.
        link.findViewById(R.id.app_footer_back_container).performClick();
        historyPageShown(webView);
        assertEquals(SITE + "/a", webView.getUrl());
        assertTrue(link.findViewById(R.id.app_footer_browser_nav_fw).isEnabled());
        assertFalse(link.isFinishing());

        link.findViewById(R.id.app_footer_back_container).performClick();
        assertTrue(link.isFinishing());
    }

    @Test
    public void linksGoToANewScreenToTheBrowserOrToTheirAppWithTheShareOverlay() throws Exception {
        AMain main = (AMain) launch();
        // The home tab's WebView sits under tab_content_first.
        WebView home = webViews(main.findViewById(R.id.tab_content_first)).get(0);

        // A link on the same site opens a new ALink, with the link's URL as the url extra.
        clickLink(home, SITE + "/story");
        Intent opened = nextStarted();
        assertEquals(ALink.class.getName(), opened.getComponent().getClassName());
        assertEquals(SITE + "/story", opened.getStringExtra("url"));

        // By default a link to another host leaves the app as ACTION_VIEW. Once
        // openExternalLinksInApp is set on the live config, the same link opens in ALink instead.
        clickLink(home, "https://elsewhere.example.org/page");
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        AppConfig.instance().navigation.openExternalLinksInApp = true;
        clickLink(home, "https://elsewhere.example.org/page");
        assertEquals(ALink.class.getName(), nextStarted().getComponent().getClassName());

        // A tel: link goes to the dialer and leaves the share overlay visible; a mailto: link
        // becomes a SENDTO intent carrying the same URI.
        clickLink(home, "tel:+15550100");
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
        assertEquals(View.VISIBLE, main.findViewById(R.id.share_overlay_content_view).getVisibility());
        clickLink(home, "mailto:news@example.com");
        Intent email = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(Uri.parse("mailto:news@example.com"), email.getData());
    }

    @Test
    public void asTheTaskRootTheLinkScreenIsTheMainPageBehindASplash() throws Exception {
        // Opened as the task root on the site root, ALink stands in for the main page and covers
        // it with a splash until its pages load.
        ALink link = openLink(SITE + "/", true);
        View splash = link.findViewById(R.id.a_link_splashscreen_frag_container);
        assertEquals(View.VISIBLE, splash.getVisibility());
        loadPages(link.getWindow().getDecorView());
        assertEquals(View.GONE, splash.getVisibility());
        // no history yet: no back bar
        assertEquals(View.GONE, link.findViewById(R.id.app_footer).getVisibility());
    }

    @Test
    public void backWhileTheTaskRootWaitsForTheSiteLoginCheckClosesIt() throws Exception {
        // Plugin_Available is the flag that both login-check tests set before launching.
        part("General").addProperty("Plugin_Available", true);
        launch();
        ActivityController<ALink> controller = Robolectric.buildActivity(ALink.class,
                new Intent(RuntimeEnvironment.getApplication(), ALink.class).putExtra("url", SITE + "/"));
        shadowOf(controller.get()).setIsTaskRoot(true);
        backBeforeTheSiteAnswers(controller);
    }

    @Test
    public void offlineThePageUnavailablePlaceholderShows() throws Exception {
        AMain main = (AMain) launch();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Going offline after launch and then restarting the first tab's loading makes that tab
        // show its placeholder instead of a page.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((FWebViewAbstract) main.getTab(0)).startUrlLoading();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_content_first).findViewById(R.id.page_unavailable_placeholder).getVisibility());
    }

    @Test
    public void downloadsGoToTheDownloadManagerWithThePagesCookies() throws Exception {
        AMain main = (AMain) launch();
        WebView home = webViews(main.findViewById(R.id.tab_content_first)).get(0);
        CookieManager.getInstance().setCookie(SITE + "/", "session=abc");
        // The download listener is called directly for a 10-byte PDF; the request queued in
        // DownloadManager must carry the cookie set above as a Cookie header.
        shadowOf(home).getDownloadListener().onDownloadStart(SITE + "/files/report.pdf", "agent", null, "application/pdf", 10);
        DownloadManager dm = RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(Uri.parse(SITE + "/files/report.pdf"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("Cookie", "session=abc")));
    }

    @Test
    public void theSiteLoginCheckSendsTheWebViewsCookies() throws Exception {
        part("General").addProperty("Plugin_Available", true);
        CookieManager.getInstance().setCookie(SITE + "/", "session=abc");
        launch();
        boolean sent = false;
        // Drains every request the local server has recorded, because the login check need not be
        // the first or the last one; sent becomes true if any request to / carried the cookie.
        for (int i = site.getRequestCount(); i > 0; i--) {
            okhttp3.mockwebserver.RecordedRequest request = site.takeRequest();
            sent |= request.getPath().equals("/") && "session=abc".equals(request.getHeader("Cookie"));
        }
        assertTrue(sent);
    }

    @Test
    public void urlRules() {
        // The main page host is written in mixed case, so the first check shows that host matching
        // ignores case; cdn.example counts as internal only through Internal_Hosts.
        AppConfig.setInstance(AppConfig.fromJson("{\"General\":{\"Main_Page_URL\":\"https://Site.example/\"},"
                + "\"Navigation\":{\"Internal_Hosts\":[\"cdn.example\"],\"Url_Exception_List\":[\"/login\"]}}"));
        assertTrue(UrlNavigation.isInternalUri(Uri.parse("https://site.example/a")));
        assertTrue(UrlNavigation.isInternalUri(Uri.parse("http://cdn.example/x")));
        assertFalse(UrlNavigation.isInternalUri(Uri.parse("https://other.example/")));
        // A tel: URI has no host and is not internal.
        assertFalse(UrlNavigation.isInternalUri(Uri.parse("tel:123")));

        assertTrue(UUrl.urlsMatchOnPath("https://site.example/a/", "http://SITE.example/a?x=1", true));
        assertFalse(UUrl.urlsMatchOnPath("https://site.example/a/", "https://site.example/a", false));
        assertFalse(UUrl.urlsMatchOnPath("https://site.example/a", "https://site.example/b", true));
        // The exception entry /login matches a URL whose path is /login even when a query follows.
        assertTrue(UUrl.isUrlInExceptionList("https://site.example/login?next=1"));
        assertFalse(UUrl.isUrlInExceptionList("https://site.example/news"));
        // The leading www is dropped from the host.
        assertEquals("site.example", UUrl.getDomain("https://www.site.example/a"));
    }
}
