/*
 * Loads the app config in a fixed order. getAssetsFile must succeed first, because
 * setupConfigSingleton reads the remote URL from the assets config it kept. setupConfigSingleton
 * then applies the assets config, a cached remote copy or a fresh download, and may refresh the
 * cache in the background. A download runs on an OkHttp thread and writes the cache file there.
 * Its result and every listener notification are posted to the main thread through one handler.
 * apply installs the chosen config as AppConfig's instance and persists two of its flags for
 * readers that run before any config is loaded.
 */
package com.landaria.config.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landaria.config.entities.AppConfig;
import com.landaria.ui.activities.base.ALauncherBase;
import com.landaria.utils.UNetwork;
import com.landaria.utils.UString;
import com.landaria.ws.utils.UPersistent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the app's config into AppConfig: first the one in the assets, then, when a remote config URL
 * is set (in that config, or by ALauncherBase.APPETIZE_REMOTE_URL_OVERRIDE), the remote one, of
 * which a copy is kept to start with next time or to fall back on. Listeners hear on the UI thread.
 */
public class MConfigSingletonBase {
    private static final String ASSETS_CONFIG_FILE = "config.json";
    /**
     * Lives in the app's private files directory and is overwritten by each successful download.
     */
    private static final String CACHED_CONFIG_FILE = "remote_config.json";
    /**
     * Keys for UPersistent; the powered-by and bypass flags are rewritten by each apply.
     */
    private static final String PERSIST_REMOTE_LOADED_ONCE = "config_remote_loaded_once";
    private static final String PERSIST_BYPASS_CACHED = "config_bypass_cached";
    private static final String PERSIST_POWERED_BY = "config_powered_by";

    public interface IConfigSingletonSetupListener {
        void onConfigSingletonSetupSuccess();

        void onConfigSingletonSetupFailed(ConfigErrorType error);
    }

    public enum ConfigErrorType {
        NO_NETWORK,
        DOWNLOAD_FAILED,
        INVALID_CONFIG
    }

    /**
     * Receives null when the request, the parse or the cache write failed.
     */
    private interface IDownloadListener {
        void onDownloaded(AppConfig config);
    }

    private final Context mContext;
    /**
     * Bound to the main looper so that results arriving on OkHttp threads reach listeners on the
     * UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read only when a posted notification runs, so a release before then drops that notification.
     */
    private IConfigSingletonSetupListener mListener;
    /**
     * Stays null until getAssetsFile succeeds; setupConfigSingleton dereferences it, so it must be
     * set before that call.
     */
    private AppConfig mAssetsConfig;

    public MConfigSingletonBase(Context context) {
        // The application context is kept because downloads and posted callbacks can finish after
        // the calling activity is gone.
        mContext = context.getApplicationContext();
    }

    public void setListener(IConfigSingletonSetupListener listener) {
        mListener = listener;
    }

    /** No listener hears of this singleton any more. */
    public void release() {
        mListener = null;
    }

    /**
     * Reads the assets config into AppConfig.
     */
    public void getAssetsFile(IConfigSingletonSetupListener listener) {
        try {
            // A missing asset and a parse that throws both end in INVALID_CONFIG. This listener is
            // called directly on the calling thread, not through the main handler.
            mAssetsConfig = AppConfig.fromJson(readStream(mContext.getAssets().open(ASSETS_CONFIG_FILE)));
            AppConfig.setInstance(mAssetsConfig);
            listener.onConfigSingletonSetupSuccess();
        } catch (IOException | RuntimeException e) {
            listener.onConfigSingletonSetupFailed(ConfigErrorType.INVALID_CONFIG);
        }
    }

    /**
     * @param waitForRemote true to wait for the remote config, falling back on the kept copy; false
     *                      to go on with the kept copy when there is one (and refresh it for next time)
     */
    public void setupConfigSingleton(boolean waitForRemote) {
        // A non-empty override wins over the URL in the assets config.
        String remoteUrl = UString.stringExists(ALauncherBase.APPETIZE_REMOTE_URL_OVERRIDE)
                ? ALauncherBase.APPETIZE_REMOTE_URL_OVERRIDE : mAssetsConfig.general.remoteConfigURL;
        if (!UString.stringExists(remoteUrl)) {
            // With no remote URL the assets config is used; the listener still hears through a
            // posted success.
            apply(mAssetsConfig);
            return;
        }
        // Read before any download starts, so a write by this call's download cannot change the
        // fallback it chose.
        final AppConfig cached = readCachedConfig();
        // In the fast path the cached copy is applied at once. The download has no listener, so
        // its result is only written to the cache for the next start and AppConfig is not replaced
        // now.
        if (!waitForRemote && cached != null) {
            apply(cached);
            download(remoteUrl, null);
            return;
        }
        // The remote config wins; if it fails, the earlier cached copy is used; with neither, an
        // error is reported. For example, offline with no cache gives NO_NETWORK, and online with
        // a server error gives DOWNLOAD_FAILED.
        download(remoteUrl, new IDownloadListener() {
            @Override
            public void onDownloaded(AppConfig config) {
                if (config != null) {
                    apply(config);
                } else if (cached != null) {
                    apply(cached);
                } else {
                    notifyListener(UNetwork.isNetworkAvailable(mContext) ? ConfigErrorType.DOWNLOAD_FAILED : ConfigErrorType.NO_NETWORK);
                }
            }
        });
    }

    public boolean getBypassLocalConfigValueFromPersist(Context context, boolean defaultValue) {
        // Returns defaultValue until some apply has written the flag.
        return UPersistent.getBoolean(context, PERSIST_BYPASS_CACHED, defaultValue);
    }

    public boolean haveLoadedRemoteAtLeastOnce(Context context) {
        // Only set after a downloaded config parsed and was written to the cache.
        return UPersistent.getBoolean(context, PERSIST_REMOTE_LOADED_ONCE, false);
    }

    public static void removeCachedFile(Context context) {
        // The boolean result of delete is ignored, so an absent file is not an error.
        cachedFile(context).delete();
    }

    public static boolean isPoweredByMobiloudFromPersist(Context context) {
        return UPersistent.getBoolean(context, PERSIST_POWERED_BY, false);
    }

    private void apply(AppConfig config) {
        AppConfig.setInstance(config);
        // UPersistent.setBoolean takes the value before the key.
        UPersistent.setBoolean(mContext, config.general.poweredBy, PERSIST_POWERED_BY);
        UPersistent.setBoolean(mContext, config.general.bypassCachedConfig, PERSIST_BYPASS_CACHED);
        // null stands for success in notifyListener.
        notifyListener(null);
    }

    private void notifyListener(final ConfigErrorType error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    if (error == null) {
                        mListener.onConfigSingletonSetupSuccess();
                    } else {
                        mListener.onConfigSingletonSetupFailed(error);
                    }
                }
            }
        });
    }

    /**
     * Downloads and keeps the remote config; the listener, when there is one, hears on the UI
     * thread, with null when the download or the config failed.
     */
    private void download(String url, final IDownloadListener listener) {
        // Each call builds a new client, and enqueue runs the callbacks below on a background
        // thread.
        new OkHttpClient().newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                AppConfig config = null;
                try {
                    // A non-2xx response leaves config null and writes nothing.
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        // The body is parsed before it is written, so a body whose parse throws
                        // never reaches the cache file.
                        config = AppConfig.fromJson(json);
                        FileOutputStream out = new FileOutputStream(cachedFile(mContext));
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                        out.close();
                        UPersistent.setBoolean(mContext, true, PERSIST_REMOTE_LOADED_ONCE);
                    }
                } catch (IOException | RuntimeException e) {
                    // A failed file write also discards a config that parsed, so the listener gets
                    // null.
                    config = null;
                } finally {
                    // Runs on every path, including after exceptions, so the response body is
                    // released.
                    response.close();
                }
                done(config);
            }

            private void done(final AppConfig config) {
                // Without a listener this is a background refresh: the result ends with the cache
                // write.
                if (listener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloaded(config);
                        }
                    });
                }
            }
        });
    }

    private AppConfig readCachedConfig() {
        try {
            // A missing cache file throws FileNotFoundException, an IOException, so the method
            // returns null just as it does for an unreadable or unparsable file.
            return AppConfig.fromJson(readStream(new java.io.FileInputStream(cachedFile(mContext))));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static File cachedFile(Context context) {
        return new File(context.getFilesDir(), CACHED_CONFIG_FILE);
    }

    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; with this non-empty buffer it never returns 0, so
            // the loop ends only there.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8, the encoding the download writes the cache in.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
