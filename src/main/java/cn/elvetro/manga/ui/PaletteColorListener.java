/*
 * Tints the comic viewer's top bar from a loaded image. The palette's muted color, or a resource
 * color if none is found, goes to setTopBarBackground along with this listener's index.
 */
package cn.elvetro.manga.ui;

import androidx.palette.graphics.Palette;

import app.support.ImageRequest2;
import cn.elvetro.manga.download.activity.ActivityComicShow;

class PaletteColorListener implements ImageRequest2.PaletteCallback {
    final ViewComicShowDetail detail;
    final int index;

    PaletteColorListener(ViewComicShowDetail detail, int index) {
        this.detail = detail;
        this.index = index;
    }

    @Override
    public void onPaletteReady(Palette palette) {
        int color = palette.getMutedColor(this.detail.getResources().getColor(2131099889));
        // Skipped when no top-bar listener is set; a set listener is cast to ActivityComicShow. On
        // palette failure the bar is left unchanged.
        if ((this.detail.topbarListener != null)) {
            ((ActivityComicShow) (this.detail.topbarListener)).setTopBarBackground(color, index);
        }
    }

    @Override
    public void onPaletteFailed() {
    }
}
