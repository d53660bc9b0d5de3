package com.landaria.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Remote images kept as files, such as the tab icons, each named by its URL's md5.
 */
public class HRemoteImageCache {

    public interface IRemoteImageCacheListener {
        void onFinished(Target target, File file, String url, boolean isSuccess);
    }

    public static File getIconFilePath(Context context, String urlHash) {
        File dir = new File(context.getFilesDir(), "icons");
        dir.mkdirs();
        return new File(dir, urlHash + ".png");
    }

    /**
     * Downloads the image into the file. Picasso holds the returned target weakly: the caller keeps
     * it until the listener hears.
     */
    public static Target downloadAndCachedIcon(Context context, final String url, final File file, final IRemoteImageCacheListener listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                boolean saved;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    saved = false;
                }
                listener.onFinished(this, file, url, saved);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                listener.onFinished(this, file, url, false);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(context).load(url).into(target);
        return target;
    }
}
