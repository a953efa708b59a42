/*
 * Resolves a named file inside the app-private "buka_manga" directory and creates it empty on
 * first request, so callers get a file they can read or write.
 */
package app.files;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class CacheFiles {
    public static final String[] CACHE_FILE_NAMES = {
        "discovery_cache_one.tmp",
        "discovery_cache_two.tmp",
        "discovery_cache_three.tmp"
    };

    public static File getFile(Context context, String name) {
        File dir = context.getDir("buka_manga", Context.MODE_PRIVATE);
        File file = new File(dir, name);
        // A failed create is ignored, so the returned File may still not exist.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return file;
    }
}
