package com.landaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.push.MainPageOpened;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.base.ALauncherBase;
import com.landaria.ui.activities.base.AMainBase;
import com.landaria.ui.fragments.FTabAlerts;
import com.landaria.webview.SlideWebviewClient;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The site (MockWebServer on 127.0.0.1:8765, where the shipped config points) serving a copy of the
 * shipped config as the remote one, which a test may change first; and the web engine's part,
 * played on the app's own clients.
 */
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
    protected MockWebServer site;
    /** The remote config the site serves. */
    protected JsonObject config;
    /** The user the site's plugin names in the ml_username header, or null. */
    protected volatile String siteUser;
    protected volatile boolean configUnavailable = false;
    /** Where the site serves the config. */
    protected volatile String configPath = "/config.json";

    @Before
    public void startSite() throws Exception {
        // statics that outlive a test in the same sandbox
        ReflectionHelpers.setStaticField(FacebookSdk.class, "applicationContext", RuntimeEnvironment.getApplication());
        ALauncherBase.APPETIZE_REMOTE_URL_OVERRIDE = null;
        HUser.instance().tmpUserId = null;
        HLoginState.setLastKnownStateOfLogin(false);
        SlideWebviewClient.setLastLoginState(false);
        FTabAlerts.isSwitchMove = false;
        ReflectionHelpers.setStaticField(AMainBase.class, "isFirstPreloading", true);
        ReflectionHelpers.setStaticField(MainPageOpened.class, "sOpened", false);
        Realm.deleteRealm(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication()).build());

        config = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/main/assets/config.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        site = new MockWebServer();
        site.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals(configPath)) {
                    return configUnavailable ? new MockResponse().setResponseCode(503)
                            : new MockResponse().setBody(config.toString());
                }
                if (path.startsWith("/icons/")) {
                    return new MockResponse().setBody(new Buffer().write(PNG)).setHeader("Content-Type", "image/png");
                }
                MockResponse page = new MockResponse().setBody("<html><body>" + path + "</body></html>");
                return siteUser != null ? page.setHeader("ml_username", siteUser) : page;
            }
        });
        site.start(8765);
    }

    /** Back on the screen while it waits for the site, which answers a second late, after the screen has closed. */
    protected void backBeforeTheSiteAnswers(ActivityController<? extends Activity> controller) throws Exception {
        final Dispatcher served = site.getDispatcher();
        site.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return served.dispatch(request).setHeadersDelay(1, java.util.concurrent.TimeUnit.SECONDS);
            }
        });
        controller.setup().get().onBackPressed();
        org.junit.Assert.assertTrue(controller.get().isFinishing());
        controller.destroy();
        Thread.sleep(1500);
        settle();
    }

    @After
    public void stopSite() throws Exception {
        site.shutdown();
    }

    protected JsonObject part(String name) {
        return config.getAsJsonObject(name);
    }

    protected JsonArray tabs() {
        return part("Tab").getAsJsonArray("Tab_Items");
    }

    /** Starts the app from its launcher and follows it to the screen it ends on. */
    protected Activity launch() throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), ALauncher.class));
    }

    protected Activity launch(Intent intent) throws Exception {
        Activity launcher = Robolectric.buildActivity(ALauncher.class, intent).setup().get();
        settle();
        return follow(launcher);
    }

    /** The screen the activity started, set up and with its pages loaded; the activity itself if none. */
    protected Activity follow(Activity activity) throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return activity;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        loadPages(started.getWindow().getDecorView());
        settle();
        return started;
    }

    /** Lets background work (downloads) end and the UI thread, with its clock, catch up. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Every web view under the view that was asked to load a page gets it loaded. */
    protected static void loadPages(View view) throws InterruptedException {
        for (WebView webView : webViews(view)) {
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(webView.getTag(R.id.webview))) {
                pageLoaded(webView, url);
            }
        }
    }

    /** The engine's part for one page: history, start, progress, finish. */
    protected static void pageLoaded(WebView webView, String url) throws InterruptedException {
        webView.setTag(R.id.webview, url);
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        settle();
    }

    /** The engine shows a page of the history again (after a back or forward). */
    protected static void historyPageShown(WebView webView) throws InterruptedException {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        settle();
    }

    /** A tap on a link: the app's client decides, and the engine loads it when the client lets it. */
    protected static void clickLink(WebView webView, String url) throws InterruptedException {
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
        }
        settle();
        loadPages(webView);
    }

    protected static List<WebView> webViews(View view) {
        List<WebView> ret = new ArrayList<>();
        if (view instanceof WebView) {
            ret.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ret.addAll(webViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return ret;
    }

    /** The texts shown under the view. */
    protected static List<String> shownTexts(View view) {
        List<String> ret = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            ret.add(((TextView) view).getText().toString());
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ret.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return ret;
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static final byte[] PNG = png();

    private static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
