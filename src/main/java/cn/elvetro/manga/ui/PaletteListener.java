package cn.elvetro.manga.ui;

import androidx.palette.graphics.Palette;

/**
 * Tints the detail screen's top bar with the muted colour of the cover.
 */
class PaletteListener implements Palette.PaletteAsyncListener {
    final ActivityDetail activity;

    PaletteListener(ActivityDetail activity) {
        this.activity = activity;
    }

    @Override
    public void onGenerated(Palette palette) {
        if (palette != null && activity.topBar != null) {
            activity.topBar.setBackgroundColor(palette.getMutedColor(activity.getResources().getColor(R.color.image_placeholder)));
        }
    }
}
