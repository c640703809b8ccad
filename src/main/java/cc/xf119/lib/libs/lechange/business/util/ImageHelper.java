/*
 * Fetches an image from a URL on a new thread, decodes it into a Drawable and posts it to the
 * caller's Handler. Each decoded image is also kept in a map keyed by URL that lives as long as
 * the process. A later request for a cached URL is posted from the cache without a download.
 */
package cc.xf119.lib.libs.lechange.business.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 录像封面图片加载（内存缓存）
 */
public class ImageHelper {

    /**
     * Guarded by synchronizing on itself; nothing here removes entries, so each distinct URL
     * fetched stays in memory.
     */
    private static final Map<String, Drawable> CACHE = new HashMap<>();

    /**
     * Loads the image off the UI thread and sends it to the handler as what = url.hashCode(),
     * obj = Drawable. Nothing is sent when the image can't be fetched.
     */
    public static void loadCacheImage(final String url, final String key, final Handler handler) {
        // With no URL or no handler the call returns at once and sends nothing.
        if (url == null || handler == null) {
            return;
        }
        synchronized (CACHE) {
            Drawable cached = CACHE.get(url);
            if (cached != null) {
                // A cache hit is delivered the same way as a download, through the Handler's
                // queue.
                handler.obtainMessage(url.hashCode(), cached).sendToTarget();
                return;
            }
        }
        // Two calls for the same uncached URL both download; the later put replaces the earlier
        // Drawable.
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Each limit is 10 000 ms; when one runs out an exception is thrown, which the
                    // catch below logs, and nothing is sent.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for data it can't decode; then nothing is cached
                    // or sent.
                    if (bitmap != null) {
                        Drawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
                        synchronized (CACHE) {
                            CACHE.put(url, drawable);
                        }
                        // what is url.hashCode() so the handler can match the image to its URL;
                        // two URLs with the same hash can't be told apart.
                        handler.obtainMessage(url.hashCode(), drawable).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        // Runs on success and on failure, so the connection is released either
                        // way.
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
}
