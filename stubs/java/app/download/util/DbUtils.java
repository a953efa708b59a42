// Stand-in for the ByteDance ad-download SDK's helpers (app.download.util): closing a cursor, and whether a finished download's file is on disk.
package app.download.util;

import android.database.Cursor;

import java.io.File;

public class DbUtils {
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    // Whether the file name in the directory savePath exists.
    public static boolean isMatch(String savePath, String name) {
        return new File(savePath, name).exists();
    }
}
