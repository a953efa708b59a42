/*
 * Click listener on a recommended manga. It opens that manga's detail page by type and id, tagged
 * with the RECOM_AFTER_READ source. It then sends a RecomAfterReadMangaEvent pairing the manga
 * being read with the one clicked.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.view.View;

import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.ReaderConstants;

import app.stat.event.RecomAfterReadMangaEvent;
import app.util.BukaUtils;

class ShareMangaClickListener implements View.OnClickListener {
    final ViewRecomAfterRead recomView;
    final MangaInfo mangaInfo;

    ShareMangaClickListener(ViewRecomAfterRead recomView, MangaInfo mangaInfo) {
        this.recomView = recomView;
        this.mangaInfo = mangaInfo;
    }

    @Override
    public void onClick(View v) {
        Context context = recomView.getContext();
        BukaUtils.openMangaDetailByType(
                context,
                mangaInfo.type,
                mangaInfo.mid,
                ReaderConstants.RECOM_AFTER_READ,
                "");

        new RecomAfterReadMangaEvent(
                recomView.mangaId,
                mangaInfo.mid
        ).send();
    }
}
