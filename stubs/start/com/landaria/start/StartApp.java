/*
 * The README's start command: the app under Robolectric, from its launcher (the manifest's App
 * first). The site server serves the remote config that the shipped config names: that same config,
 * or with -Dstart.config=FILE the file FILE, whose URL then goes through the Remote_Configuration_URL
 * extra. The run
 * plays the web engine's part for the pages the app loads (it fetches each from the server, then
 * calls the app's own WebViewClient and WebChromeClient), follows the app to the screen it ends on,
 * prints that screen and its visible texts, and writes its picture to target/start.png.
 * -Dstart.user=NAME makes the site name that logged-in user; -Dstart.offline=true starts with no
 * network.
 */
package com.landaria.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.landaria.ui.activities.ALauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private final Map<WebView, String> mPlayed = new HashMap<>();

    @Test
    public void start() throws Exception {
        String config = System.getProperty("start.config");
        SiteServer server = SiteServer.start(config != null ? config : "src/main/assets/config.json", System.getProperty("start.user"));
        try {
            if (Boolean.getBoolean("start.offline")) {
                ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
                shadowOf(cm).setActiveNetworkInfo(null);
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ALauncher.class);
            if (config != null) {
                intent.putExtra("Remote_Configuration_URL", server.url("/config.json"));
            }
            Activity current = Robolectric.buildActivity(ALauncher.class, intent).setup().get();
            for (int step = 0; step < 40; step++) {
                settle();
                playWebEngine(current.getWindow().getDecorView());
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    current = Robolectric.buildActivity(cls, next).setup().get();
                }
            }
            report(current);
        } finally {
            server.stop();
        }
    }

    /** Lets the app's background work (downloads) end and its UI thread catch up. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Each page a web view was asked to load is fetched, then reported to the app as loaded. */
    private void playWebEngine(View view) throws Exception {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && !url.equals(mPlayed.get(webView))) {
                mPlayed.put(webView, url);
                boolean loaded = fetch(url);
                shadowOf(webView).pushEntryToHistory(url);
                shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
                if (loaded) {
                    shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
                    shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
                } else {
                    shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", url);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                playWebEngine(group.getChildAt(i));
            }
        }
    }

    private static boolean fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            while (in.read() >= 0) {
                // the page is read whole, as an engine would
            }
            in.close();
            return connection.getResponseCode() < 400;
        } catch (Exception e) {
            return false;
        }
    }

    private static void report(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("START: the app shows " + activity.getClass().getSimpleName());
        System.out.println("START: visible texts " + texts);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("START: picture in target/start.png");
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
