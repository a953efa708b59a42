/*
 * Holds one lazily built HttpProxyCacheServer for the app. init must supply the context before the
 * first getCache call, which builds the server.
 */
package cn.elvetro.manga.logic;

import com.danikula.videocache.HttpProxyCacheServer;
import android.content.Context;

import java.io.File;

public class ImageCacheHolder {
    private static HttpProxyCacheServer cache = null;
    private static Context context = null;

    public static void init(Context context2) {
        context = context2.getApplicationContext();
    }

    public static HttpProxyCacheServer getCache() {
        // Built on first use and reused after that.
        if (cache == null) {
            String cacheDir = PathConfig.getVideoDir();
            // A null or empty directory falls back to the library's default cache settings.
            if (cacheDir == null || cacheDir.length() <= 0) {
                cache = new HttpProxyCacheServer(context);
            } else {
                HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context);
                builder.cacheDirectory(new File(cacheDir));
                // 536870912 bytes is 512 MiB.
                builder.maxCacheSize(536870912L);
                cache = builder.build();
            }
        }
        return cache;
    }
}
