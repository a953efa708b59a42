package cn.elvetro.manga.logic;

import android.content.Context;

/**
 * Opens the screen that a link of a list names by type and parameter (RecordManager), with where
 * it was opened from.
 */
public class Navigator {
    public static void open(Context context, int type, String param, int refer, String referParam, String title,
            int supportSort) {
        RecordManager.openWithReferBundle(context, type, param, refer, referParam, title, supportSort);
    }

    public static void open(Context context, int type, String param) {
        RecordManager.openWithReferBundle(context, type, param, 0, "", "", 0);
    }

    public static void openLink(Context context, int type, String param) {
        open(context, type, param);
    }
}
