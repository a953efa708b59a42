package cn.elvetro.manga.util;

import android.content.Context;

import cn.elvetro.manga.logic.MangaDetail;

/**
 * The share links of the manga whose detail was loaded last.
 */
public class ShareUtil {
    /**
     * A failed load (null) keeps the links of the previous one.
     */
    public static void update(Context context, MangaDetail detail) {
        if (detail == null) {
            return;
        }
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit()
                .putString("share_url", detail.shareUrl)
                .putString("share_detail_url", detail.shareDetailUrl)
                .apply();
    }
}
