package cn.elvetro.manga.logic;

import android.content.Context;

import java.io.File;

public class ImageCacheHolder {
    /**
     * Built lazily on the first getCache call.
     */
    private static f.d.a.f_2 cache = null;
    private static Context context = null;

    /**
     * Must run before getCache, because both cache constructors need this context.
     */
    public static void init(Context context2) {
        context = context2.getApplicationContext();
    }

    public static f.d.a.f_2 getCache() {
        if (cache == null) {
            String cacheDir = PathConfig.getVideoDir();
            // A null or empty directory uses the default cache. Otherwise the limit is 536870912
            // bytes, which is 512 MiB.
            if (cacheDir == null || cacheDir.length() <= 0) {
                cache = new f.d.a.f_2(context);
            } else {
                f.d.a.f_2.b_2 builder = new f.d.a.f_2.b_2(context);
                builder.c(new File(cacheDir));
                builder.d(536870912L);
                cache = builder.b();
            }
        }
        return cache;
    }
}
